/*
 * Serves the lazy lists as one callable type that turns an item index into a key or returns null.
 * Each key is a prefixed string or a raw id. kind selects the item type and the prefix. Any kind
 * not listed, including negative values, falls back to the ChatMessage id, the same as kind 0.
 */
package app.chat.ui

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.IntOffset
import app.ui.models.ImageModelItemState
import com.veldafen.ai.data.local.ChatSession
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.HuggingFaceModelSummary
import com.veldafen.ai.domain.model.ModelInfo

/**
 * Item key and content-type lambdas for the lazy lists; [kind] picks which one.
 * Kind 8 instead places a list of placeables at their offsets.
 */
class ListKeyMapper(
    private val kind: Int,
    private val items: List<Any?>?,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? =
        when (kind) {
            // Every index-based kind needs a non-null items list. It also needs a number in range
            // and an element of the expected type; otherwise the cast or lookup throws.
            0 -> items!![(p0 as Number).toInt()].let { (it as ChatMessage).id }
            1 -> items!![(p0 as Number).toInt()].let { null }
            // Uses localPath when it is present and id otherwise; for example, a null path and id
            // "m" give "local_m". The prefix keeps this key apart from a "cloud_" key built from
            // the same id.
            2 -> items!![(p0 as Number).toInt()].let { (it as ModelInfo).let { m -> buildString { append("local_"); append(m.localPath ?: m.id) } } }
            3 -> items!![(p0 as Number).toInt()].let { null }
            4 -> items!![(p0 as Number).toInt()].let { (it as ModelInfo).let { m -> buildString { append("cloud_"); append(m.id) } } }
            5 -> items!![(p0 as Number).toInt()].let { null }
            6 -> items!![(p0 as Number).toInt()].let { (it as ChatSession).id }
            7 -> items!![(p0 as Number).toInt()].let { null }
            // Here p0 is a placement scope, not an index. Each pair is placed at its offset in
            // list order, a null list places nothing, and the result is Unit.
            8 -> (p0 as Placeable.PlacementScope).let { s -> items?.forEach { val t = it as Pair<Placeable, IntOffset>; with(s) { t.first.place(t.second) } }; Unit }
            // Keyed by the repository id instead of a model id.
            9 -> items!![(p0 as Number).toInt()].let { (it as HuggingFaceModelSummary).let { m -> buildString { append("huggingface:"); append(m.repoId) } } }
            10 -> items!![(p0 as Number).toInt()].let { null }
            11 -> items!![(p0 as Number).toInt()].let { (it as ModelInfo).let { m -> buildString { append("all_avail_"); append(m.id) } } }
            12 -> items!![(p0 as Number).toInt()].let { null }
            // Image entries are keyed by their preset id. Each list has its own prefix, so keys
            // from different lists never match.
            13 -> items!![(p0 as Number).toInt()].let { (it as ImageModelItemState).let { i -> buildString { append("all_img_avail_"); append(i.preset.id) } } }
            14 -> items!![(p0 as Number).toInt()].let { null }
            15 -> items!![(p0 as Number).toInt()].let { (it as ModelInfo).let { m -> buildString { append("local_installed_"); append(m.localPath ?: m.id) } } }
            16 -> items!![(p0 as Number).toInt()].let { null }
            17 -> items!![(p0 as Number).toInt()].let { (it as ModelInfo).let { m -> buildString { append("local_avail_"); append(m.id) } } }
            18 -> items!![(p0 as Number).toInt()].let { null }
            19 -> items!![(p0 as Number).toInt()].let { (it as ModelInfo).let { m -> buildString { append("cloud_"); append(m.id) } } }
            20 -> items!![(p0 as Number).toInt()].let { null }
            // Like kinds 2 and 15, this prefers localPath, so two installs that share an id still
            // get different keys.
            21 -> items!![(p0 as Number).toInt()].let { (it as ModelInfo).let { m -> buildString { append("all_ready_"); append(m.localPath ?: m.id) } } }
            22 -> items!![(p0 as Number).toInt()].let { (it as ImageModelItemState).let { i -> buildString { append("images_installed_"); append(i.preset.id) } } }
            23 -> items!![(p0 as Number).toInt()].let { null }
            24 -> items!![(p0 as Number).toInt()].let { (it as ImageModelItemState).let { i -> buildString { append("images_avail_"); append(i.preset.id) } } }
            25 -> items!![(p0 as Number).toInt()].let { null }
            26 -> items!![(p0 as Number).toInt()].let { null }
            27 -> items!![(p0 as Number).toInt()].let { (it as ImageModelItemState).let { i -> buildString { append("all_img_ready_"); append(i.preset.id) } } }
            28 -> items!![(p0 as Number).toInt()].let { null }
            else -> items!![(p0 as Number).toInt()].let { (it as ChatMessage).id }
        }
}
