/*
 * Renders one of thirteen fixed text blocks (section headers, empty states, an indexing row and
 * voice engine text), chosen by an integer and coloured from a shared theme object. Each instance
 * holds only the theme and the kind. Invoking it walks an if-else chain over kinds 0 to 11, and
 * any other value falls through to the voice engine text. Kind 3 reuses kind 2 by building a
 * second instance and invoking it inside AnimatedVisibility. The scope argument is never read, so
 * callers can pass whatever receiver they have.
 */
package app.chat.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppMotion
import app.theme.AppUiColors
import com.veldafen.ai.R

/**
 * Shared content pieces: list section headers, empty states, the document indexing row
 * and the voice engine sheet text. [kind] selects which one is shown.
 */
class SectionContent(private val theme: AppUiColors, private val kind: Int) {

    // scope is the receiver of the calling content lambda; it is not read here
    @Composable
    operator fun invoke(scope: Any) {
        // Kinds 0 and 1 differ only in the string and the top padding (4 dp against 8 dp); both
        // use the same 11.5 sp bold, 0.8 sp tracked caption style.
        if (kind == 0) {
            Text(
                text = stringResource(R.string.model_picker_local_header),
                modifier = Modifier.padding(start = 6.dp, top = 4.dp, bottom = 2.dp),
                color = theme.text3,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp
            )
        } else if (kind == 1) {
            Text(
                text = stringResource(R.string.model_picker_cloud_header),
                modifier = Modifier.padding(start = 6.dp, top = 8.dp, bottom = 2.dp),
                color = theme.text3,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp
            )
        } else if (kind == 2) {
            // The column fills the width with 28 dp vertical padding and centres its children, so
            // the two lines stay centred however wide the list is.
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title and description are told apart only by colour (text2 against text3),
                // size (14 sp against 12.5 sp) and weight.
                Text(
                    text = stringResource(R.string.menu_no_conversations_title),
                    color = theme.text2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
                // The 3 dp gap is fixed and is not an arrangement spacing, so adding a third child
                // here would not get the same gap.
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = stringResource(R.string.menu_no_conversations_desc),
                    color = theme.text3,
                    fontSize = 12.5.sp,
                    textAlign = TextAlign.Center
                )
            }
        } else if (kind == 3) {
            // Animates in the empty-conversations content (kind 2)
            AnimatedVisibility(
                visible = true,
                enter = fadeIn(
                    animationSpec = tween(durationMillis = 220, easing = AppMotion.easeCurve)
                ) + expandVertically(animationSpec = AppMotion.createSlowSpring()),
                exit = fadeOut(
                    animationSpec = tween(durationMillis = 150, easing = AppMotion.easeCurve)
                ) + shrinkVertically(animationSpec = AppMotion.createSlowSpring())
            ) {
                // A fresh SectionContent with kind 2 is built on every recomposition, and the
                // AnimatedVisibilityScope receiver is passed as the unused scope argument, so the
                // animated and static empty states share one layout.
                SectionContent(theme, 2)(this)
            }
        } else if (kind == 4) {
            // This has the same layout as kind 2 but with 24 dp of vertical padding instead of 28
            // dp; keep the two in step when changing either.
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.menu_no_search_results_title),
                    color = theme.text2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(3.dp))
                Text(
                    text = stringResource(R.string.menu_no_search_results_desc),
                    color = theme.text3,
                    fontSize = 12.5.sp,
                    textAlign = TextAlign.Center
                )
            }
        } else if (kind == 5) {
            // The spinner and label are centred as a group across the full width, with 10 dp of
            // vertical padding.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // No progress value is given, so the indicator is indeterminate, and with no
                // colour passed it takes the Material default rather than a theme colour.
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp
                )
                // Only this fixed 10 dp spacer separates the spinner from the label.
                Spacer(modifier = Modifier.width(10.dp))
                Text(
                    text = stringResource(R.string.notebooks_indexing_document),
                    color = theme.text2,
                    fontSize = 13.5.sp
                )
            }
        } else if (kind == 6) {
            // The Box fills the width and centres the unconstrained Column, so the Column is only
            // as wide as its longest line.
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 48.dp),
                contentAlignment = Alignment.Center
            ) {
                // spacedBy(8.dp) adds 8 dp between the two texts and none before the first or
                // after the last.
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This is the only branch that uses theme.text; the -0.02 sp letter spacing
                    // slightly tightens the 22 sp heading.
                    Text(
                        text = stringResource(R.string.notebooks_no_docs_title),
                        color = theme.text,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = (-0.02).sp,
                        textAlign = TextAlign.Center
                    )
                    // The description stays text3 at 14.5 sp, larger than the other empty-state
                    // descriptions at 12.5 sp.
                    Text(
                        text = stringResource(R.string.notebooks_no_docs_desc),
                        color = theme.text3,
                        fontSize = 14.5.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
        } else if (kind == 7) {
            // Kinds 7 and 8 share one style (13 sp semibold, 2 dp start inset) and differ only in
            // the string.
            Text(
                text = stringResource(R.string.quiz_breakdown_label),
                modifier = Modifier.padding(start = 2.dp, top = 4.dp),
                color = theme.text3,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        } else if (kind == 8) {
            Text(
                text = stringResource(R.string.notebooks_your_notebooks),
                modifier = Modifier.padding(start = 2.dp, top = 4.dp),
                color = theme.text3,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        } else if (kind == 9) {
            // The cloud providers header matches the caption style of kinds 0 and 1 but has a 10
            // dp start inset instead of 6 dp.
            Text(
                text = stringResource(R.string.cloud_providers_custom_header),
                modifier = Modifier.padding(start = 10.dp, top = 8.dp, bottom = 2.dp),
                color = theme.text3,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp
            )
        } else if (kind == 10) {
            // Kinds 10 and 11 both use a 12 dp start inset; the built-in header has 4 dp top
            // padding and the custom header 8 dp.
            Text(
                text = stringResource(R.string.plugins_builtin_header),
                modifier = Modifier.padding(start = 12.dp, top = 4.dp, bottom = 2.dp),
                color = theme.text3,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp
            )
        } else if (kind == 11) {
            Text(
                text = stringResource(R.string.plugins_custom_header),
                modifier = Modifier.padding(start = 12.dp, top = 8.dp, bottom = 2.dp),
                color = theme.text3,
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.8.sp
            )
        } else {
            // This branch catches every kind outside 0 to 11, including negative values and 12 or
            // more, so an unexpected kind shows the voice engine text rather than nothing.
            Column(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // fillMaxWidth is needed for TextAlign.Center to centre each line across the
                // sheet; without it the text would only be as wide as its content.
                Text(
                    text = stringResource(R.string.voice_engine_privacy_note),
                    modifier = Modifier.fillMaxWidth(),
                    color = theme.text2,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp
                )
                // This has the same style as the privacy note, and the parent adds 14 dp between
                // the two paragraphs plus 16 dp below them.
                Text(
                    text = stringResource(R.string.voice_engine_active_desc),
                    modifier = Modifier.fillMaxWidth(),
                    color = theme.text2,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.sp
                )
            }
        }
    }
}
