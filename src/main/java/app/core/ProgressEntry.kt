package app.core

/**
 * Pairs a name, which may be null, with a non-null progress value of type G0.l_2.
 */
class ProgressEntry(val name: String?, val progress: G0.l_2)
