/*
 * Sends Firestore messages through the router and checks each reply list against documents written
 * straight into the app's in-memory backend. Replies are compared as whole lists, so a success
 * shows as a one-element list.
 */
package plugin.pigeon

import firestore.Instances
import firestore.Messages.AggregateSpec
import firestore.Messages.AggregateType.AVERAGE
import firestore.Messages.AggregateType.COUNT
import firestore.Messages.AggregateType.SUM
import firestore.Messages.AppHandle
import firestore.Messages.QueryParameters
import firestore.Messages.RequestOptions
import firestore.Messages.SourceOption.CACHE
import firestore.Messages.SourceOption.DEFAULT
import firestore.Messages.SourceOption.SERVER
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirestoreTest {
    /**
     * The backend keeps documents per app name for the whole run, so a random name keeps each
     * test's documents and network switch apart.
     */
    private val app = AppHandle(UUID.randomUUID().toString())
    private val documents = Instances.forApp(app).documents
    private val ada = mapOf("city" to "London", "age" to 36, "stats" to mapOf("score" to 9))

    /**
     * Prepends the app to the arguments and blocks up to ten seconds for the reply.
     */
    private fun send(kind: Int, vararg arguments: Any?): List<*> {
        val answer = CompletableFuture<Any?>()
        MessageRouter(kind).onMessage(arrayListOf(app, *arguments), object : channel.Reply {
            override fun reply(reply: Any?) {
                answer.complete(reply)
            }
        })
        return answer.get(10, TimeUnit.SECONDS) as List<*>
    }

    /**
     * Pulls the value of each aggregation map out of a successful reply.
     */
    private fun values(answer: List<*>) = (answer[0] as List<*>).map { (it as Map<*, *>)["value"] }

    @Test
    fun kind2ReadsOneDocument() {
        documents["users/ada"] = ada
        assertEquals(listOf(ada), send(2, "users/ada", RequestOptions(SERVER)))
        // A missing document reads as null rather than failing.
        assertEquals(listOf(null), send(2, "users/bob", RequestOptions(CACHE)))
    }

    @Test
    fun kinds4And5SwitchTheNetworkForServerReads() {
        documents["users/ada"] = ada
        assertEquals(listOf(null), send(4))
        val offline = send(2, "users/ada", RequestOptions(SERVER))
        assertEquals(listOf("UNAVAILABLE", null), listOf(offline[0], offline[2]))
        assertEquals("UNAVAILABLE", send(8, SERVER)[0])
        // Only SERVER reads check the network; DEFAULT succeeds offline.
        assertEquals(listOf(ada), send(2, "users/ada", RequestOptions(DEFAULT)))
        assertEquals(listOf(1L), send(7, CACHE))
        assertEquals(listOf(null), send(5))
        assertEquals(listOf(1L), send(7, SERVER))
    }

    @Test
    fun kind3TerminatesTheClientAndKeepsTheDocuments() {
        documents["users/ada"] = ada
        // The network is turned off before termination to show that the new client starts online
        // again.
        send(4)
        val client = Instances.forApp(app)
        assertEquals(listOf(null), send(3))
        assertNotSame(client, Instances.forApp(app))
        // The server read succeeds, so the replacement client is online and still sees the
        // backend's document.
        assertEquals(listOf(mapOf("users/ada" to ada)), send(8, SERVER))
    }

    @Test
    fun kind6DeletesTheDocument() {
        documents["users/ada"] = ada
        documents["users/alan"] = ada
        assertEquals(listOf(null), send(6, "users/ada"))
        assertEquals(listOf(mapOf("users/alan" to ada)), send(8, DEFAULT))
    }

    @Test
    fun aggregateCountsSumsAndAveragesTheMatchedDocuments() {
        documents["users/ada"] = ada
        documents["users/alan"] = mapOf("city" to "London", "age" to 41)
        documents["users/grace"] = mapOf("city" to "New York", "age" to 85)
        // Its collection is teams/red/users, so the group query matches it and the plain one does
        // not.
        documents["teams/red/users/lin"] = mapOf("city" to "London", "age" to 3, "stats" to mapOf("score" to 5))
        val specs = arrayListOf(
            AggregateSpec(COUNT, null), AggregateSpec(SUM, "age"), AggregateSpec(null, "age"),
            AggregateSpec(AVERAGE, "stats.score")
        )
        val london = QueryParameters(mapOf("city" to "London"))
        val expected = listOf(
            mapOf("type" to COUNT, "field" to null, "value" to 2L),
            mapOf("type" to SUM, "field" to "age", "value" to 77.0),
            mapOf("type" to AVERAGE, "field" to "stats.score", "value" to 9.0)
        )
        // Ada and alan match and the untyped spec is dropped; the sum is 36 + 41 = 77.0, and alan
        // has no stats, so the average is ada's 9.0.
        assertEquals(listOf(expected), send(0, "users", london, 0, specs, false))
        // With lin: count 3, sum 36 + 41 + 3 = 80.0, average (9 + 5) / 2 = 7.0.
        assertEquals(listOf(3L, 80.0, 7.0), values(send(1, "users", london, 0, specs, true)))
    }

    @Test
    fun aggregateWithoutNumbersOfflineOrWithoutSpecs() {
        documents["users/ada"] = mapOf("name" to "Ada")
        val specs = arrayListOf(AggregateSpec(SUM, "age"), AggregateSpec(AVERAGE, "age"))
        val everyone = QueryParameters(emptyMap())
        // No age is numeric: the sum of nothing is 0.0 and the average is null.
        assertEquals(listOf(0.0, null), values(send(0, "users", everyone, 0, specs, false)))
        send(4)
        // CombinedQuery reads from the server, so aggregation fails while offline.
        assertEquals("UNAVAILABLE", send(0, "users", everyone, 0, specs, false)[0])
        var answered = false
        // An empty spec list throws straight out of onMessage, and no reply is sent.
        assertThrows(IndexOutOfBoundsException::class.java) {
            MessageRouter(0).onMessage(arrayListOf(app, "users", everyone, 0, arrayListOf<AggregateSpec>(), false), object : channel.Reply {
                override fun reply(reply: Any?) {
                    answered = true
                }
            })
        }
        assertFalse(answered)
    }
}
