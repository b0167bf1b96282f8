/*
 * Seeds its map with every entry of the given extras, empty by default.
 */
package app.viewmodel

class MutableCreationExtras(initialExtras: CreationExtras = EmptyCreationExtras.EMPTY) :
    CreationExtras() {

    init {
        map.putAll(initialExtras.map)
    }
}
