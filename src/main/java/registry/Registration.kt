package registry

/** What SettingsChangeHandler's last branch registers. */
interface Source

/** Hands out the registrations' ids under [lock]. */
object IdCounter {
    @JvmField val lock = Any()
    @JvmField var nextId = 0
}

/** A registered [callback] with its id and the handler's [onValueChange]. */
class Registration(val id: Int, val callback: Source, val onValueChange: (Any?) -> Any)
