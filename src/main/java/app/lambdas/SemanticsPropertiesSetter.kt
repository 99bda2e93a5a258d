/*
 * Fills a z1.k_2 configuration in a fixed order. It sets z1.r_2.l to true and stores the
 * dispatcher under z1.r_2.E. The role goes under p when expanded and under o otherwise. Each
 * non-null action is wrapped in z1.a_2 with a null first argument, and the shape goes under
 * z1.r_2.f.
 */
package app.lambdas

/**
 * Writes the captured values and actions into a semantics receiver.
 */
class SemanticsPropertiesSetter(
    val nodeConfig: ItemLambdaDispatcher,
    val expanded: Boolean,
    val role: z1.i_2,
    onClick: OffsetAction?,
    onValueChange: IndexAction?,
    val shape: z1.b_2,
) : (Any?) -> Any? {
    /**
     * A null action leaves its z1.j_2 key unset.
     */
    val onClick: ((Any?, Any?) -> Any?)? = onClick
    val onValueChange: ((Any?) -> Any?)? = onValueChange

    override fun invoke(properties: Any?): Any {
        val semanticsConfiguration = properties as z1.k_2

        z1.r_2.l.a(semanticsConfiguration, true)
        semanticsConfiguration.c(z1.r_2.E, nodeConfig)

        // The flag decides which key receives the role value
        if (expanded) {
            z1.r_2.p.a(semanticsConfiguration, role)
        } else {
            z1.r_2.o.a(semanticsConfiguration, role)
        }

        onClick?.let { onClick ->
            semanticsConfiguration.c(z1.j_2.d, z1.a_2(null, onClick))
        }

        onValueChange?.let { onValueChange ->
            semanticsConfiguration.c(z1.j_2.e, z1.a_2(null, onValueChange))
        }

        z1.r_2.f.a(semanticsConfiguration, shape)

        return Unit
    }
}
