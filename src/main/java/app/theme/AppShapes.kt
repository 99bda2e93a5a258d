package app.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.unit.dp

object AppShapes {
    /**
     * Three 8 dp sizes, then 12 and 16, in Shapes' constructor order.
     */
    @JvmField
    val shapes = Shapes(
        RoundedCornerShape(8.dp),
        RoundedCornerShape(8.dp),
        RoundedCornerShape(8.dp),
        RoundedCornerShape(12.dp),
        RoundedCornerShape(16.dp),
    )
}
