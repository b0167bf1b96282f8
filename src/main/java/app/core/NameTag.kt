/*
 * Holds a required name and an optional tag, both read-only.
 */
package app.core

class NameTag(val name: String, val tag: String?)
