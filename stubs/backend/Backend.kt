// Stand-in for the school's server, which can't be had here: a small working replacement of every
// endpoint that the app calls (auth/data/AuthApi.kt, main/MainApi.kt, main/profile/ProfileApi.kt),
// on the JDK's HTTP server and Gson, bound to 127.0.0.1, with its data loaded from the JSON file
// that the caller names (seed.json beside this file). Start it alone with: Backend PORT DATA_FILE.
//
// Rules. Login checks the phone and the password and hands out a new bearer token; every other call
// needs such a token (401 otherwise) and acts for its student. Levels: a student who has learned n
// of the W words is on level 1 + n / WordsPerLevel, at most MaxLevel = 1 + W / WordsPerLevel, and
// Total is the number of learned words that ends the current level (level x WordsPerLevel).
// Learning a word for the first time pays WordBonus coins. An order needs the stock and the balance
// that it spends (a message string otherwise, with 200); a transfer needs a positive amount that the
// sender's balance covers (400 otherwise).
package backend

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

class Teacher(val firstName: String, val middleName: String, val fullName: String, val phone: String)
class StudyInfo(val days: String, val time: String, val room: String, val address: String, val teacher: Teacher)
class Manager(val name: String, val photo: String, val phone: String)
class Student(
    val id: Int, val accountId: String, val phone: String, val password: String, val email: String,
    val role: String, val firstName: String, val lastName: String, var photoUrl: String, val birthday: String,
    var balance: Int, val studyInfo: StudyInfo, val manager: Manager, val learned: MutableList<Int>
)
class Product(
    val id: Int, val name: String, val photoUrl: String, var quantity: Int, val price: Int,
    val likeRating: Int, val dislikeRating: Int, val likes: List<Any>
)
class Word(val id: Int, val name: String, val translation: String, val difficultyLevel: Int, var correctAnswers: Int)
class Notification(val id: Int, val studentId: Int, val type: Int, val text: String, val typeText: String, val author: String, var isRead: Boolean)
class Event(val id: Int, val eventDate: String, val description: String)
class Stream(val url: String, val isStreaming: Boolean, val canWatch: Boolean)
class Order(val productId: Int, val quantity: Int, val studentId: Int)
class Transaction(val senderId: Int, val receiverId: Int, val amount: Int)

class Data(
    val pageSize: Int, val wordsPerLevel: Int, val wordBonus: Int, val students: List<Student>,
    val managers: List<Map<String, String>>, val products: List<Product>, val words: List<Word>,
    val notifications: List<Notification>, val calendar: MutableList<Event>, var stream: Stream
)

class Backend(dataFile: File, port: Int = 0) {

    private class Reply(val code: Int, val body: String = "", val type: String = "application/json")

    private val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()

    val data: Data = gson.fromJson(dataFile.readText(), Data::class.java)

    /** Uploaded images by the path that the upload answered. */
    val uploads = mutableMapOf<String, ByteArray>()

    private val tokens = mutableMapOf<String, Student>()
    private var lastOrder = 0
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
    }

    fun stop() = server.stop(0)

    fun student(id: Int) = data.students.first { it.id == id }

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            route(exchange)
        } catch (e: RuntimeException) {
            Reply(400, gson.toJson(e.message ?: "bad request"))
        }
        val bytes = reply.body.toByteArray()
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun json(value: Any?) = Reply(200, gson.toJson(value))

    private inline fun <reified T> read(body: ByteArray): T = gson.fromJson(String(body), T::class.java)

    private fun route(exchange: HttpExchange): Reply {
        val body = exchange.requestBody.readBytes()
        val call = exchange.requestMethod + " " + exchange.requestURI.path.removePrefix("/api/").trimEnd('/')
        fun match(pattern: String) = Regex(pattern).matchEntire(call)?.groupValues?.drop(1)

        if (call == "POST Account/login") return login(read(body))
        val me = tokens[exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
            ?: return Reply(401, gson.toJson("not logged in"))

        match("GET Account/profile")?.let { return json(account(me)) }
        match("GET Account/stream")?.let { return json(data.stream) }
        match("GET Managers")?.let { return json(data.managers) }
        match("GET Calendar")?.let { return json(data.calendar) }
        match("GET Notifications")?.let { return json(data.notifications.filter { it.studentId == me.id }) }
        match("POST Notifications/(\\d+)/read")?.let { (id) ->
            val notification = data.notifications.find { it.id == id.toInt() && it.studentId == me.id }
                ?: return Reply(404)
            notification.isRead = true
            return Reply(200)
        }
        match("GET Products")?.let { return json(data.products) }
        match("GET Products/page/(\\d+)")?.let { (page) -> return json(page(page.toInt())) }
        match("POST Orders")?.let { return order(me, read(body)) }
        match("GET Students/search/(.+)")?.let { (phone) ->
            val found = data.students.find { it.phone == phone } ?: return Reply(404)
            return json(mapOf("Text" to "${found.firstName} ${found.lastName}", "Value" to found.id))
        }
        match("POST Transactions")?.let { return transfer(me, read(body)) }
        match("GET Words/exercises/(\\d+)")?.let { (id) ->
            if (id.toInt() != me.id) return Reply(403)
            return json(gameProfile(me))
        }
        match("POST Words/(\\d+)/learned")?.let { (id) -> return learn(me, id.toInt()) }
        match("POST Images")?.let { return upload(exchange.requestHeaders.getFirst("Content-Type"), body) }
        match("POST Account/userinfo")?.let {
            me.photoUrl = read<Map<String, String>>(body).getValue("PhotoUrl")
            return Reply(200)
        }
        return Reply(404)
    }

    private fun login(user: Map<String, String>): Reply {
        val student = data.students.find { it.phone == user["PhoneNumber"] && it.password == user["Password"] }
            ?: return Reply(401, gson.toJson("wrong phone or password"))
        val token = UUID.randomUUID().toString()
        tokens[token] = student
        val userData = mapOf("email" to student.email, "name" to "${student.firstName} ${student.lastName}", "role" to student.role)
        return Reply(200, Gson().toJson(mapOf("token" to token, "userData" to userData)))
    }

    private fun account(me: Student): Map<String, Any> {
        val info = mapOf(
            "Id" to me.id, "FirstName" to me.firstName, "LastName" to me.lastName,
            "PhotoUrl" to me.photoUrl, "Birthday" to me.birthday, "Balance" to me.balance
        )
        val accounts = listOf(mapOf("Info" to info, "StudyInfo" to me.studyInfo, "Manager" to me.manager))
        return mapOf("AccountId" to me.accountId, "Accounts" to accounts, "Calendar" to data.calendar)
    }

    private fun page(page: Int): Map<String, Any> {
        val pages = (data.products.size + data.pageSize - 1) / data.pageSize
        val items = data.products.drop((page - 1) * data.pageSize).take(data.pageSize)
        return mapOf("Items" to items, "Page" to page, "TotalPages" to pages, "Size" to data.pageSize, "TotalCount" to data.products.size)
    }

    private fun order(me: Student, order: Order): Reply {
        val product = data.products.find { it.id == order.productId } ?: return Reply(404)
        val cost = product.price * order.quantity
        if (order.quantity < 1 || order.quantity > product.quantity) return json("Not enough items in stock")
        if (cost > me.balance) return json("Not enough coins")
        product.quantity -= order.quantity
        me.balance -= cost
        return json(++lastOrder)
    }

    private fun transfer(me: Student, transaction: Transaction): Reply {
        if (transaction.senderId != me.id) return Reply(403)
        val receiver = data.students.find { it.id == transaction.receiverId } ?: return Reply(404)
        if (transaction.amount <= 0 || transaction.amount > me.balance) return Reply(400, gson.toJson("refused"))
        me.balance -= transaction.amount
        receiver.balance += transaction.amount
        return Reply(200)
    }

    private fun gameProfile(me: Student): Map<String, Any> {
        val maxLevel = 1 + data.words.size / data.wordsPerLevel
        val level = minOf(1 + me.learned.size / data.wordsPerLevel, maxLevel)
        return mapOf(
            "Words" to data.words.filter { it.id !in me.learned }, "CurrentLevel" to level,
            "WordsLearned" to me.learned.size, "Total" to level * data.wordsPerLevel, "MaxLevel" to maxLevel
        )
    }

    private fun learn(me: Student, wordId: Int): Reply {
        val word = data.words.find { it.id == wordId } ?: return Reply(404)
        val first = wordId !in me.learned
        if (first) {
            me.learned.add(wordId)
            me.balance += data.wordBonus
        }
        word.correctAnswers++
        val bonus = if (first) data.wordBonus else 0
        return json(mapOf("Message" to if (first) "Word learned" else "Word already learned", "Type" to if (first) 1 else 0, "BonusCoins" to bonus))
    }

    /** Keeps the first part named "files" of a multipart form and answers its path as text. */
    private fun upload(contentType: String?, body: ByteArray): Reply {
        val boundary = "--" + (contentType?.substringAfter("boundary=", "")?.trim('"') ?: "")
        val text = String(body, Charsets.ISO_8859_1)
        val part = text.split(boundary).find { it.contains("name=\"files\"") } ?: return Reply(400)
        val name = Regex("filename=\"([^\"]*)\"").find(part)?.groupValues?.get(1)?.ifEmpty { null } ?: "image"
        val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
        val path = "uploads/${uploads.size + 1}-$name"
        uploads[path] = content.toByteArray(Charsets.ISO_8859_1)
        return Reply(200, path, "text/plain")
    }
}

fun main(args: Array<String>) {
    val backend = Backend(File(args[1]), args[0].toInt())
    println("The school's server replacement listens on ${backend.url}")
}
