/*
 * Tests ByteStreams.toByteArray and copy over a stream that gives at most 1000 bytes a read. A
 * method that stopped after one short read, or that dropped or reordered chunks, would produce a
 * different array. The sizes cover empty input, small input and 50 reads of 1000 bytes.
 */
package io

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FilterInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class ByteStreamsTest {
    /**
     * Byte i is i times 31 mod 251, so chunks copied to the wrong place do not match.
     */
    private fun bytes(n: Int) = ByteArray(n) { (it * 31 % 251).toByte() }

    /** Gives at most 1000 bytes a read, as sockets and pipes do. */
    private fun slow(b: ByteArray) = object : FilterInputStream(ByteArrayInputStream(b)) {
        override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, minOf(len, 1000))
    }

    @Test
    fun toByteArrayReadsWholeStream() {
        for (n in listOf(0, 100, 128, 50_000)) assertArrayEquals(bytes(n), ByteStreams.toByteArray(slow(bytes(n))))
    }

    @Test
    fun copyReturnsBytesCopied() {
        val out = ByteArrayOutputStream()
        // copy must return the total it copied, 20000, as a Long.
        assertEquals(20_000L, ByteStreams.copy(slow(bytes(20_000)), out))
        assertArrayEquals(bytes(20_000), out.toByteArray())
    }
}
