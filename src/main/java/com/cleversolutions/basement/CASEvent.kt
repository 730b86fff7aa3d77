package com.cleversolutions.basement

/** Subscribers kept as linked nodes; a walker copies next before calling, so a node may remove itself. */
class CASEvent<T> {
    class Node<T>(val value: T) {
        @Volatile
        var next: Node<T>? = null
    }

    @Volatile
    var root: Node<T>? = null
        private set

    @Synchronized
    fun add(value: T) {
        val node = Node(value)
        var last = root ?: run {
            root = node
            return
        }
        while (true) last = last.next ?: break
        last.next = node
    }

    @Synchronized
    fun remove(value: T) {
        var prev: Node<T>? = null
        var node = root
        while (node != null) {
            if (node.value == value) {
                if (prev == null) root = node.next else prev.next = node.next
                return
            }
            prev = node
            node = node.next
        }
    }
}
