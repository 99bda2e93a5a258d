package app.settings

/** One-shot message of the data-controls screen: a toast ([ToastMessage]), an error ([ErrorState2]) or none ([NoMessage]). */
interface SettingsState
