package app.ui.update

/** The step of an app update that the update card's actions show. */
enum class UpdatePhase { Prompt, Downloading, Verifying, ReadyToInstall, Failed }
