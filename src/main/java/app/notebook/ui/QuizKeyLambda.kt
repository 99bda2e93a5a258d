/*
 * Turns a lazy-list item index into a key through one Function1 class whose behaviour is picked by
 * kind, and in any other kind passes one argument to a list of listener functions. items is the
 * list that the index points into. Kinds 1, 4, 6, 8, 10, 12, 14 and 16 cast the element to the
 * model they expect and return a key from it. The other kinds in 0..17 return null after the
 * lookup. Pairing a kind with the wrong list throws ClassCastException.
 */
package app.notebook.ui

import com.veldafen.ai.data.local.CustomCloudProvider
import com.veldafen.ai.data.local.SavedMessage
import com.veldafen.ai.domain.model.Notebook
import com.veldafen.ai.domain.model.NotebookQuizQuestion
import com.veldafen.ai.domain.model.Plugin

import kotlin.jvm.functions.Function1

import lists.ListEntry

class QuizKeyLambda(val kind: Int, val items: List<*>): Function1<Any?, Any?> {

    // Kinds 0..17 map a list index to an item key or content type; any other kind calls every listener
    override fun invoke(o: Any?): Any? = when (kind) {
        // The get still runs, so an index outside items throws even though the result is null.
        0 -> { val i = (o as Number).toInt(); items.get(i); null }
        // The key comes from the index alone, e.g. index 3 gives "result_q_3"; the cast only
        // checks that the element is a NotebookQuizQuestion.
        1 -> { val i = (o as Number).toInt(); items.get(i) as NotebookQuizQuestion; "result_q_$i" }
        2 -> { val i = (o as Number).toInt(); items.get(i); null }
        3 -> { val i = (o as Number).toInt(); items.get(i); null }
        4 -> { val i = (o as Number).toInt(); val it = items.get(i) as QuizRow; it.key }
        5 -> { val i = (o as Number).toInt(); items.get(i); null }
        6 -> { val i = (o as Number).toInt(); val nb = items.get(i) as Notebook; nb.id }
        7 -> { val i = (o as Number).toInt(); items.get(i); null }
        8 -> { val i = (o as Number).toInt(); val it = items.get(i) as SavedMessage; it.id }
        9 -> { val i = (o as Number).toInt(); items.get(i); null }
        10 -> { val i = (o as Number).toInt(); val it = items.get(i) as ListEntry; it.key }
        11 -> { val i = (o as Number).toInt(); items.get(i); null }
        12 -> { val i = (o as Number).toInt(); val it = items.get(i) as CustomCloudProvider; it.id }
        13 -> { val i = (o as Number).toInt(); items.get(i); null }
        14 -> { val i = (o as Number).toInt(); val it = items.get(i) as Plugin; it.id }
        15 -> { val i = (o as Number).toInt(); items.get(i); null }
        // Kinds 14 and 16 both key by the plugin id.
        16 -> { val i = (o as Number).toInt(); val it = items.get(i) as Plugin; it.id }
        17 -> { val i = (o as Number).toInt(); items.get(i); null }
        else -> {
            // Size is read once before the loop. Every element must be a one-argument function,
            // and each one receives the same o in list order; the result is Unit.
            val size = items.size
            for (i in 0 until size) {
                (items.get(i) as (Any?) -> Any?).invoke(o)
            }
            kotlin.Unit
        }
    }
}

/** A row of a quiz list, keyed by [key]. */
class QuizRow(val key: Any)
