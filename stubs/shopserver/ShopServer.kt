// Stand-in for the shop's REST server, which can't be had here. It serves every call of the app's
// api/ApiCall.kt on 127.0.0.1 from data kept in memory, seeded from shop-data.json beside it.
// Register prints the SMS code on the console; billing is a stand-in that never takes a payment.
package shopserver

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

fun main() {
    val server = ShopServer(System.getProperty("shop.port", "8080").toInt()).start()
    println("Shop stand-in at http://127.0.0.1:${server.port}/Api/")
}

class ShopServer(port: Int = 0) {

    class HttpError(val status: Int, message: String) : Exception(message)

    class User(val phone: String) {
        var profile: JsonObject? = null
        var image: ByteArray? = null
        val comments = mutableListOf<String>()
        val orders = LinkedHashMap<Int, JsonObject>()
    }

    class Request(val query: Map<String, String>, val body: String, val user: User?, val host: String) {
        fun int(name: String) = query[name]?.toIntOrNull() ?: throw HttpError(400, "$name لازم است")
        fun json(): JsonObject = try {
            JsonParser.parseString(body).asJsonObject
        } catch (e: RuntimeException) {
            throw HttpError(400, "درخواست نامعتبر است")
        }
        fun me() = user ?: throw HttpError(401, "لطفا دوباره وارد شوید")
    }

    /** Fields of a query string or of a form body. */
    private fun params(text: String) = text.split("&").filter { it.contains("=") }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private val gson = Gson()
    private val data = javaClass.getResourceAsStream("/shopserver/shop-data.json")!!
        .reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The SMS codes sent, by phone number: what the user would read on their phone. */
    val codes = ConcurrentHashMap<String, String>()
    val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, User>()

    val port: Int get() = server.address.port

    private val routes: Map<String, (Request) -> Any> = mapOf(
        "UserApis/Register" to ::register,
        "UserApis/Login" to ::login,
        "UserApis/InsertProfile" to ::insertProfile,
        "UserApis/GetInfo" to { r -> info(r.me()) },
        "UserApis/InsertProfileImage" to ::insertImage,
        "UserApis/InsertContact" to ::insertContact,
        "AddressApis/GetProvince" to { _ -> list("provinces") },
        "AddressApis/GetCities" to { r -> list("cities", "ProvinceIdFk" to r.int("ID")) },
        "ProductApis/GetSubCategories" to { r -> list("subCategories", "CategoryIdFk" to r.int("ID")) },
        "ProductApis/GetProductsPrize" to { r -> list("prizes", "ProductIdFk" to r.int("ID")) },
        "ProductApis/GetProducts" to { r ->
            list("products", "CategoryIdFk" to r.int("CategoryIdFk"), "SubCategoryIdFk" to r.int("SubCategoryIdFk"))
        },
        "ProductApis/GetProductsById" to { r -> product(r.int("id")) },
        "OrderApis/OrderRequest" to ::order,
        "ProductApis/InsertPath" to ::insertPath,
        "ProductApis/CheckProductStatus" to { r -> mapOf("State" to r.me().orders.containsKey(r.int("ID"))) },
        "ProductApis/RequestDownload" to ::requestDownload,
        "OrderApis/GetOrders" to { r -> r.me().orders.values.toList() },
        "DynamicContentApis/GetContent" to { r ->
            val text = data.getAsJsonObject("texts").get(r.int("Type").toString()) ?: throw HttpError(404, "متنی نیست")
            mapOf("Description" to text.asString)
        },
        "DynamicContentApis/GetContactinfo" to { _ -> data.getAsJsonArray("contacts") }
    )

    fun start() = apply {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        var status = 200
        var type = "application/json; charset=utf-8"
        val answer = try {
            if (path.startsWith("/Payment/")) {
                type = "text/html; charset=utf-8"
                paymentPage(path.removePrefix("/Payment/"))
            } else {
                val route = routes[path.removePrefix("/Api/")] ?: throw HttpError(404, "یافت نشد")
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                val query = params(exchange.requestURI.rawQuery.orEmpty())
                val body = exchange.requestBody.reader(Charsets.UTF_8).readText()
                val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
                gson.toJson(route(Request(query, body, token?.let { tokens[it] }, host)))
            }
        } catch (e: HttpError) {
            status = e.status
            type = "text/plain; charset=utf-8"
            e.message.orEmpty()
        }
        val bytes = answer.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun list(name: String, vararg filters: Pair<String, Int>): List<JsonElement> =
        data.getAsJsonArray(name).filter { item -> filters.all { (key, value) -> item.asJsonObject.get(key).asInt == value } }

    private fun find(name: String, id: Int): JsonObject? = list(name, "ID" to id).firstOrNull()?.asJsonObject

    private fun product(id: Int) = find("products", id) ?: throw HttpError(404, "محصول یافت نشد")

    private fun register(r: Request): Any {
        val phone = r.query["cellPhone"].orEmpty()
        if (!phone.matches(Regex("09\\d{9}"))) throw HttpError(400, "شماره همراه معتبر نیست")
        val code = (10000..99999).random().toString()
        codes[phone] = code
        println("SMS to $phone: $code")
        return "کد ارسال شد"
    }

    private fun login(r: Request): Any {
        // The credentials come as a form body.
        val form = params(r.body)
        val phone = form["userName"].orEmpty()
        if (codes[phone] == null || codes[phone] != form["password"]) throw HttpError(400, "کد وارد شده صحیح نیست")
        codes.remove(phone)
        val user = users.getOrPut(phone) { User(phone) }
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return mapOf("access_token" to token, "token_type" to "bearer", "expires_in" to "86399", "isActive" to (user.profile != null))
    }

    private fun insertProfile(r: Request): Any {
        val user = r.me()
        val profile = r.json()
        for (key in listOf("Name", "LastName", "NationalCode", "BirthDate", "Email")) {
            if (profile.get(key)?.asString.isNullOrBlank()) throw HttpError(400, "$key خالی است")
        }
        val city = find("cities", profile.get("City")?.asInt ?: 0)
        if (find("provinces", profile.get("Province")?.asInt ?: 0) == null ||
            city?.get("ProvinceIdFk")?.asInt != profile.get("Province").asInt
        ) throw HttpError(400, "استان یا شهر معتبر نیست")
        user.profile = profile
        return "ثبت شد"
    }

    private fun info(user: User): Any {
        val profile = user.profile ?: throw HttpError(404, "پروفایل کامل نشده است")
        return profile.deepCopy().apply {
            add("Province", find("provinces", get("Province").asInt))
            add("City", find("cities", get("City").asInt))
            addProperty("PhoneNumber", user.phone)
            addProperty("ImageUrl", if (user.image == null) null else "/Content/Users/${user.phone}.jpg")
        }
    }

    private fun insertImage(r: Request): Any {
        val user = r.me()
        val image = try {
            Base64.getMimeDecoder().decode(r.json().get("ImageUrl")?.asString.orEmpty())
        } catch (e: IllegalArgumentException) {
            null
        }
        if (image == null || image.isEmpty()) throw HttpError(400, "تصویر معتبر نیست")
        user.image = image
        return "ثبت شد"
    }

    private fun insertContact(r: Request): Any {
        val user = r.me()
        val text = r.json().get("Description")?.asString
        if (text.isNullOrBlank()) throw HttpError(400, "نظر خالی است")
        user.comments.add(text)
        return "ثبت شد"
    }

    /**
     * A free product is ordered at once; a paid one gets a payment page, which never takes the
     * payment.
     */
    private fun order(r: Request): Any {
        val user = r.me()
        val product = product(r.int("ID"))
        if (product.get("Price").asInt != 0) return "http://${r.host}/Payment/${product.get("ID").asInt}"
        val id = product.get("ID").asInt
        user.orders.getOrPut(id) {
            JsonObject().apply {
                addProperty("ID", id)
                addProperty("Title", product.get("Title").asString)
                addProperty("BankRefId", "")
                addProperty("Cdate", SimpleDateFormat("yyyy-MM-dd").format(Date()))
                addProperty("TrackingCode", (100000..999999).random().toString())
                add("LocalStorage", null)
                addProperty("CategoryIdFk", product.get("CategoryIdFk").asInt)
                add("PackageName", product.get("PackageName"))
                addProperty("ApkUrl", "/Content/Files/" + product.get("File").asString)
            }
        }
        return "ثبت شد"
    }

    private fun requestDownload(r: Request): Any {
        val order = r.me().orders[r.int("ID")] ?: throw HttpError(403, "ابتدا محصول را خریداری کنید")
        return mapOf("Link" to order.get("ApkUrl").asString)
    }

    private fun insertPath(r: Request): Any {
        val path = r.json()
        val order = r.me().orders[path.get("ProductIdFk")?.asInt ?: 0] ?: throw HttpError(404, "سفارشی برای این محصول نیست")
        order.addProperty("LocalStorage", path.get("LocalStorage")?.asString)
        return "ثبت شد"
    }

    private fun paymentPage(id: String): String =
        "<html><body dir=\"rtl\"><p>درگاه پرداخت در دسترس نیست.</p>" +
            "<a href=\"varchar://$id&false\">بازگشت به فروشگاه</a></body></html>"
}

