/*
 * Draws a full-screen list of saved messages under a back header, with a hint when the list is
 * empty and a delete button on each row. The screen keeps no state of its own. It shows the list
 * it is given, and both deleting and leaving go out through callbacks. A row therefore disappears
 * only once the caller passes in a new list without it.
 */
package com.veldafen.ai.presentation.saved

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.appColors
import app.ui.components.AppIconButton
import com.veldafen.ai.R
import app.settings.PageHeader
import com.veldafen.ai.data.local.SavedMessage

/** The saved messages, newest as the view model lists them; each row's bin reports its id to [onDelete]. */
@Composable
fun SavedMessagesScreen(messages: List<SavedMessage>, onDelete: (String) -> Unit, onBack: () -> Unit) {
    val colors = appColors()
    // The system back gesture goes to the same onBack as the header's arrow, so both ways out pass
    // through one callback.
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize().background(colors.bg).statusBarsPadding().padding(horizontal = 16.dp)) {
        PageHeader(colors, stringResource(R.string.menu_saved_messages), onBack)
        // With an empty list the hint sits above the LazyColumn, which is still composed but has
        // no rows to draw.
        if (messages.isEmpty()) {
            Text(
                stringResource(R.string.saved_messages_empty),
                modifier = Modifier.fillMaxWidth().padding(top = 48.dp),
                color = colors.text3,
                fontSize = 14.sp,
            )
        }
        LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying rows by id keeps each row's identity when another row is deleted. Ids must be
            // unique, because a lazy list throws on duplicate keys.
            items(messages, key = { it.id }) { message ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(18.dp))
                        .background(colors.surface)
                        .padding(start = 16.dp, top = 12.dp, bottom = 12.dp, end = 6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) gives the text all the width the button leaves, so long messages
                    // wrap instead of pushing the bin off the row.
                    Text(message.content, modifier = Modifier.weight(1f), color = colors.text, fontSize = 15.sp, lineHeight = 21.sp)
                    AppIconButton(onClick = { onDelete(message.id) }, contentDescription = stringResource(R.string.btn_delete)) {
                        // The icon has no description of its own because the surrounding button
                        // already carries the delete label, which would otherwise be read twice.
                        Icon(painterResource(R.drawable.ic_lucide_trash_2), contentDescription = null, tint = colors.text2)
                    }
                }
            }
        }
    }
}
