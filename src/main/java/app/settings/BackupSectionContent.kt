/*
 * Defines two reusable composable content slots: a centered white bold headline and a column of
 * icon-plus-text feature rows built from TierFeatureItem values. Both are lambdas with an
 * AnimatedContentScope receiver, so they can only be invoked inside AnimatedContent content.
 * Neither reads shared state.
 */
package app.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.Text
import androidx.compose.material3.Icon
import androidx.compose.ui.res.painterResource

/**
 * The text is capped at two lines, so a longer headline is truncated instead of growing the
 * layout; it has 12dp of horizontal padding on each side.
 */
private val HEADLINE:
  @Composable
  AnimatedContentScope.(String) -> Unit =
  { txt ->
    Text(
      txt,
      modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
      color = Color.White,
      fontSize = 21.sp,
      lineHeight = 27.sp,
      fontWeight = FontWeight.Bold,
      textAlign = TextAlign.Center,
      maxLines = 2,
    )
  }

/** Feature list — 18dp icon, 14sp text, lineHeight 19sp. */
private val FEATURES:
  @Composable
  AnimatedContentScope.(List<TierFeatureItem>) -> Unit =
  { items ->
    Column(
      modifier = Modifier.fillMaxWidth().padding(top = 4.dp, bottom = 2.dp),
      verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
      // Each item becomes one row; an empty list yields an empty column that still takes the 6dp
      // of vertical padding.
      items.forEach { feature ->
        Row(
          horizontalArrangement = Arrangement.spacedBy(14.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // contentDescription is null, so screen readers skip the icon and rely on the adjacent
          // text.
          Icon(
            painter = painterResource(feature.iconResId),
            contentDescription = null,
            tint = Color.White.copy(alpha = 0.9f),
            modifier = Modifier.size(18.dp),
          )
          Text(
            text = feature.text,
            color = Color.White.copy(alpha = 0.9f),
            fontSize = 14.sp,
            lineHeight = 19.sp,
            fontWeight = FontWeight.Normal,
          )
        }
      }
    }
  }
