/*
 * Acts as a one-argument function whose effect is chosen by kind, with value as the only data it
 * carries. Some kinds set semantics on a SemanticsPropertyReceiver, some set the password on a
 * UserUpdateBuilder, and the rest return a CloudSettings copy with value placed in one field or
 * applied to the custom provider list. Each branch casts target to the type it expects, so a
 * mismatched pair of kind and target throws ClassCastException. Branches that change a receiver
 * return Unit; the CloudSettings branches return the copy as the result.
 */
package app.compose.state

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.role
import com.veldafen.ai.data.local.CloudSettings
import com.veldafen.ai.data.local.CustomCloudProvider
import io.github.jan.supabase.gotrue.user.UserUpdateBuilder
import kotlin.jvm.internal.Lambda

/**
 * Both fields are fixed at construction, so one instance always applies the same edit with the
 * same string each time it is invoked.
 */
class CloudSettingsEditor(
    @JvmField val value: String,
    @JvmField val kind: Int
) : Lambda<Any>(1), Function1<Any?, Any> {
    /**
     * Dispatch on kind alone; target is never checked before the cast, so the caller must pair
     * each kind with the right receiver type.
     */
    override fun invoke(target: Any?): Any {
        when (kind) {
            0 -> {
                (target as SemanticsPropertyReceiver).paneTitle = value
                return Unit
            }
            1 -> {
                val receiver = target as SemanticsPropertyReceiver
                receiver.contentDescription = value
                // Kind 1 marks the node as an image in addition to describing it.
                receiver.role = Role.Image
                return Unit
            }
            2 -> {
                // The filter removes every provider whose id equals value, duplicates included; if
                // none match, the list keeps the same contents, yet a new settings copy is still
                // returned.
                val settings = target as CloudSettings
                // Drops the custom provider whose id matches
                return settings.copy(
                    customProviders = settings.customProviders.filter { it.id != value }
                )
            }
            3 -> {
                val settings = target as CloudSettings
                // The matching provider gets its sixth property set to false
                return settings.copy(
                    customProviders = settings.customProviders.map { provider: CustomCloudProvider ->
                        if (provider.id == value) {
                            // Passing the first five components back unchanged means only the
                            // sixth value differs; kinds 3 and 4 produce exactly the same result.
                            provider.copy(
                                provider.component1(),
                                provider.component2(),
                                provider.component3(),
                                provider.component4(),
                                provider.component5(),
                                false
                            )
                        } else {
                            // Providers whose id differs are kept as the same instances, in their
                            // original order.
                            provider
                        }
                    }
                )
            }
            4 -> {
                val settings = target as CloudSettings
                // The matching provider gets its sixth property set to false
                return settings.copy(
                    customProviders = settings.customProviders.map { provider: CustomCloudProvider ->
                        if (provider.id == value) {
                            provider.copy(
                                provider.component1(),
                                provider.component2(),
                                provider.component3(),
                                provider.component4(),
                                provider.component5(),
                                false
                            )
                        } else {
                            provider
                        }
                    }
                )
            }
            5 -> {
                val settings = target as CloudSettings
                // Kind 5 puts value in the sixth copy parameter. Parameters after it are left out,
                // so copy keeps their current values.
                return settings.copy(
                    settings.component1(),
                    settings.component2(),
                    settings.component3(),
                    settings.component4(),
                    settings.component5(),
                    value
                )
            }
            6 -> {
                val settings = target as CloudSettings
                // Kind 6 replaces only the third field; for example, value "x" yields a copy whose
                // third component is "x".
                return settings.copy(
                    settings.component1(),
                    settings.component2(),
                    value
                )
            }
            7 -> {
                val settings = target as CloudSettings
                // Kind 7 writes value into the seventh parameter and passes the first six
                // components unchanged.
                return settings.copy(
                    settings.component1(),
                    settings.component2(),
                    settings.component3(),
                    settings.component4(),
                    settings.component5(),
                    settings.component6(),
                    value
                )
            }
            8 -> {
                val settings = target as CloudSettings
                // Kind 8 passes value as the first parameter only, so just the first field
                // changes.
                return settings.copy(value)
            }
            9 -> {
                val settings = target as CloudSettings
                // Kind 9 replaces the fourth field.
                return settings.copy(
                    settings.component1(),
                    settings.component2(),
                    settings.component3(),
                    value
                )
            }
            10 -> {
                val settings = target as CloudSettings
                // Kind 10 replaces the fifth field.
                return settings.copy(
                    settings.component1(),
                    settings.component2(),
                    settings.component3(),
                    settings.component4(),
                    value
                )
            }
            11 -> {
                val builder = target as UserUpdateBuilder
                // Kinds 11 and 12 do the same thing: each assigns value as the new password on the
                // builder.
                builder.password = value
                return Unit
            }
            12 -> {
                val builder = target as UserUpdateBuilder
                builder.password = value
                return Unit
            }
            13 -> {
                // This makes the same two calls as kind 1, in the same order: contentDescription with value, then role
                // Image (5).
                val receiver = target as SemanticsPropertyReceiver
                receiver.contentDescription = value
                receiver.role = Role.Image
                return Unit
            }
            else -> {
                // Any kind not listed above, negative ones included, makes only the contentDescription call.
                (target as SemanticsPropertyReceiver).contentDescription = value
                return Unit
            }
        }
    }
}
