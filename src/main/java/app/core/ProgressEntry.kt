package app.core

/**
 * Pairs a name, which may be null, with a non-null progress value of type Data.
 */
class ProgressEntry(val name: String?, val progress: androidx.work.Data)
