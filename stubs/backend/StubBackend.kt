// Stand-in for the app's backend (BASEURL), which can't be had here: a small HTTP server on this
// machine that serves every ApiInterface endpoint, keeps residents, OTPs, addresses, groups, passes
// and wallets in memory, and answers with the response models' JSON keys. Point the app at it with
// the system property residentapp.baseUrl (see RetrofitApiClient). Data files beside it:
// countries.json, purposes.json. Run it by hand with main (port argument, default 8080).
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.norvazo.residentapp.api.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

class StubBackend(port: Int = 0) {

    /** How a response model spells its common keys. */
    private enum class Keys(val status: String, val message: String, val errorNo: Boolean) {
        CAPS("Status", "Message", true),      // VerifyOtp, Sosignup2, ResidentPurposeList
        PLAIN("Status", "message", false),
        ERRNO("Status", "message", true),     // ProfilePhotoWithName, PutAppSupport, ResidentGetWallet, ResidentGroupGet
        PASS("status", "message", false)      // ResidentIssuePass
    }

    private class Req(val fields: Map<String, String>, val files: Map<String, Pair<String, ByteArray>>) {
        operator fun get(key: String) = fields[key].orEmpty().trim()
    }

    /** body null: the route's empty payload. */
    private class Out(val status: Int, val message: String, val body: Map<String, Any>? = null, val errorNo: Int = 0)

    private class Route(val keys: Keys, val empty: Map<String, Any>, val handle: (Req) -> Out)

    private class Resident(val id: Int, val secret: String) {
        val uniqueId = "RES%06d".format(id)
        var name = ""; var image = ""; var fcmToken = ""; var toneplay = "sotone1"; var wallet = START_BALANCE
        val addresses = mutableListOf<Map<String, Any>>()
        val groups = mutableListOf<Map<String, Any>>()
        val passes = mutableListOf<Map<String, Any>>()
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val residents = HashMap<Int, Resident>()
    private val byMobile = HashMap<String, Resident>()
    private val otps = HashMap<String, Long>()
    private val uploads = HashMap<String, ByteArray>()
    private val tickets = ArrayList<Map<String, String>>()
    private val visitors = HashMap<String, Int>()
    private var lastRowId = 0
    private var lastPassId = 1_000_000L
    private val countries = json("countries.json", JsonArray::class.java).map { it.asJsonObject }
    private val purposes = json("purposes.json", JsonObject::class.java)

    private fun <T> json(name: String, type: Class<T>): T =
        gson.fromJson(StubBackend::class.java.getResource("/backend/$name")!!.readText(), type)

    private fun data(value: Any) = mapOf("data" to value)
    private fun money(value: Double) = String.format(Locale.ROOT, "%.2f", value)
    private fun digits(s: String) = s.filter(Char::isDigit)
    private fun mobileKey(r: Req) = digits(r["country_code"]) + ":" + digits(r["mobile"])
    private fun session(me: Resident) = data(mapOf("RESIDENT_ID" to me.id, "SECRETKEY" to me.secret, "DISPLAY_ADS" to 0,
        "DISPLAY_MESSAGE" to "Welcome${if (me.name.isEmpty()) "" else ", " + me.name}", "DISPLAY_URL_PATH" to ""))
    private fun store(dir: String, owner: Int, file: Pair<String, ByteArray>) =
        "uploads/$dir/${owner}_${uploads.size + 1}_${file.first}".also { uploads[it] = file.second }
    private fun address(r: Req) = mapOf("resident_addr_tag" to r["resident_tag"], "resident_area" to r["resident_area"],
        "resident_bldg_name" to r["resident_building"], "resident_blockno" to r["resident_block_no"],
        "resident_country" to r["resident_country"], "resident_postalcode" to r["resident_postal_code"],
        "resident_streetname" to r["resident_street_name"], "resident_unitno" to r["resident_unit_no"])
    private fun delete(rows: MutableList<Map<String, Any>>, r: Req) =
        if (rows.removeIf { it["id"].toString() == r["recid"] }) Out(1, "Deleted", data(mapOf("DELETED" to "1")))
        else Out(0, "No record ${r["recid"]}", data(mapOf("DELETED" to "0")))
    private fun sorted(key: String) = purposes.getAsJsonArray(key).map { it.asJsonObject }.sortedBy { it["ORDER"].asInt }

    private fun open(keys: Keys, empty: Map<String, Any> = OBJ, handle: (Req) -> Out) = Route(keys, empty, handle)
    private fun auth(keys: Keys, empty: Map<String, Any> = OBJ, handle: (Req, Resident) -> Out) = Route(keys, empty) { r ->
        val me = residents[r["residentid"].toIntOrNull()]
        if (me == null || me.secret != r["secretkey"]) Out(0, "Invalid resident id or secret key, please log in again", errorNo = 401)
        else handle(r, me)
    }

    private val routes: Map<String, Route> = mapOf(
        sosignup1 to open(Keys.CAPS) { r ->
            val key = mobileKey(r)
            when {
                digits(r["mobile"]).isEmpty() -> Out(0, "Please enter your mobile number", errorNo = 101)
                key in byMobile -> Out(2, "This number is already registered", data(mapOf("MOBILE_NO" to r["mobile"], "OTP_CODE" to 0L, "SMS_STATUS" to "NOT_SENT")))
                else -> {
                    val otp = 1000L + random.nextInt(999_000)   // 4 to 6 digits, no leading zero
                    otps[key] = otp
                    Out(1, "OTP sent to +${key.replace(':', ' ')}", data(mapOf("MOBILE_NO" to r["mobile"], "OTP_CODE" to otp, "SMS_STATUS" to "SENT")))
                }
            }
        },
        sosignup2 to open(Keys.CAPS) { r ->
            val key = mobileKey(r)
            when {
                otps[key] == null -> Out(0, "Please request an OTP for this number first", errorNo = 103)
                r["otp_code"].toLongOrNull() != otps[key] -> Out(0, "Invalid OTP, please try again", errorNo = 102)
                else -> {
                    otps.remove(key)
                    val me = Resident(residents.size + 1, ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) })
                    residents[me.id] = me; byMobile[key] = me
                    Out(1, "Your number is verified", session(me))
                }
            }
        },
        sologin to open(Keys.CAPS) { r ->
            val me = byMobile[mobileKey(r)]
            if (me == null) Out(0, "This number is not registered, please sign up", errorNo = 104) else Out(1, "Welcome back", session(me))
        },
        profile_photo_with_name to auth(Keys.ERRNO) { r, me ->
            val photo = r.files["photo"] ?: r.files.values.firstOrNull()
            when {
                r["name"].isEmpty() -> Out(0, "Please enter your name", errorNo = 201)
                photo == null -> Out(0, "Please upload your photo", errorNo = 202)
                else -> {
                    me.name = r["name"]; me.fcmToken = r["fcm_token"]; me.image = store("residents", me.id, photo)
                    Out(1, "Profile saved", data(mapOf("name" to me.name, "image" to me.image, "WALLET_BALANCE" to money(me.wallet), "toneplay" to me.toneplay)))
                }
            }
        },
        tonesettings to auth(Keys.PLAIN) { r, me ->
            if (r["toneplay"].isEmpty()) Out(0, "Please choose a tone")
            else { me.toneplay = r["toneplay"]; Out(1, "Tone set to ${me.toneplay}", data(mapOf("UPDATED" to "1"))) }
        },
        put_app_support to auth(Keys.ERRNO) { r, me ->
            if (r["msg_title"].isEmpty() || r["suggestion"].isEmpty()) Out(0, "Please fill in the title and your message", errorNo = 301)
            else {
                tickets += r.fields - "secretkey" + ("resident" to me.id.toString())
                val ccid = 1000 + tickets.size
                Out(1, "Thank you, we received your message (ticket $ccid)", data(mapOf("CCID" to ccid)))
            }
        },
        resident_get_wallet to auth(Keys.ERRNO) { _, me -> Out(1, "Wallet balance ${money(me.wallet)}", data(mapOf("WALLET_BALANCE" to me.wallet))) },
        get_country_list to open(Keys.PLAIN, LIST) { _ ->
            val list = countries.sortedBy { it["country_order"].asString.toInt() }
            Out(1, "${list.size} countries", data(list))
        },
        resident_purpose_list to auth(Keys.CAPS, mapOf("Visitor_Purpose" to NONE, "Visitor_Type" to NONE)) { _, _ ->
            Out(1, "Visit purposes and visitor types", mapOf("Visitor_Purpose" to sorted("Visitor_Purpose"), "Visitor_Type" to sorted("Visitor_Type")))
        },
        resident_address_put to auth(Keys.PLAIN) { r, me ->
            if (r["resident_tag"].isEmpty()) Out(0, "Please give the address a tag")
            else { me.addresses += mapOf("id" to ++lastRowId) + address(r); Out(1, "Address ${r["resident_tag"]} saved", data(mapOf("UPDATED" to "1"))) }
        },
        resident_address_get to auth(Keys.PLAIN, LIST) { _, me -> Out(1, "${me.addresses.size} addresses", data(me.addresses)) },
        resident_address_delete to auth(Keys.PLAIN) { r, me -> delete(me.addresses, r) },
        resident_group_put to auth(Keys.PLAIN) { r, me ->
            val photo = r.files["photo"] ?: r.files.values.firstOrNull()
            when {
                r["resident_group_name"].isEmpty() -> Out(0, "Please enter the group name")
                photo == null -> Out(0, "Please add a group photo")
                else -> {
                    me.groups += mapOf("id" to ++lastRowId, "resident_group_name" to r["resident_group_name"],
                        "resident_group_photo" to store("groups", me.id, photo), "resident_group_role" to r["resident_group_role"]) + address(r)
                    Out(1, "Group ${r["resident_group_name"]} created", data(mapOf("UPDATED" to "1")))
                }
            }
        },
        resident_group_get to auth(Keys.ERRNO, LIST) { _, me -> Out(1, "${me.groups.size} groups", data(me.groups)) },
        resident_group_delete to auth(Keys.PLAIN) { r, me -> delete(me.groups, r) },
        resident_issue_pass to auth(Keys.PASS) { r, me ->
            val visitor = digits(r["visitor_country_code"]) + " " + digits(r["visitor_mobile_number"])
            when {
                digits(r["visitor_mobile_number"]).isEmpty() -> Out(0, "Please enter the visitor's mobile number")
                me.wallet < PASS_FEE -> Out(0, "Wallet balance ${money(me.wallet)} is too low for a pass (${money(PASS_FEE)})")
                else -> {
                    me.wallet -= PASS_FEE
                    val newVisitor = visitor !in visitors
                    val vmsId = visitors.getOrPut(visitor) { visitors.size + 1 }
                    val now = LocalDateTime.now()
                    val (date, time) = now.format(DateTimeFormatter.ISO_LOCAL_DATE) to now.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
                    val passId = ++lastPassId
                    me.passes.add(0, mapOf("id" to ++lastRowId, "pass_id" to passId.toString(), "created_at" to "$date $time", "updated_at" to "$date $time",
                        "updated_by" to "", "emp_id_fk" to 0, "resident_id_fk" to me.id, "sa_id_fk" to (r["said"].toIntOrNull() ?: 0),
                        "sa_login_id_fk" to 0, "site_id_fk" to (r["siteid"].toIntOrNull() ?: 0), "so_id_fk" to 0, "vms_id_fk" to vmsId,
                        "vms_name" to "+$visitor", "vms_country_code" to r["visitor_country_code"], "vms_mobile_number" to r["visitor_mobile_number"],
                        "vms_company_name" to r["visitor_company_name"], "vms_purpose" to r["visitor_purpose"], "vms_type" to r["visitor_type"],
                        "vms_unit_no" to r["visitor_unit_no"], "vms_block_no" to r["visitor_block_no"], "vms_nric_fin" to "",
                        "vms_date" to date, "vms_time" to time, "vms_out_date" to "", "vms_out_time" to "", "vms_trans_photo" to "",
                        "vms_qr_code" to "VMS$passId", "vms_security_check" to (r["visitor_security_check"].toIntOrNull() ?: 0), "vms_status" to 0))
                    Out(1, "Pass issued for +$visitor, ${money(PASS_FEE)} charged", data(mapOf("PASS_ID" to passId, "DATE" to date, "TIME" to time,
                        "NEW_VISITOR" to if (newVisitor) "1" else "0", "SHOW_MESSAGE" to "1", "WALLET_BALANCE" to money(me.wallet))))
                }
            }
        },
        get_visitor_information to auth(Keys.PLAIN, LIST) { _, me -> Out(1, "${me.passes.size} visitor passes", data(me.passes)) },
        resident_vms_delete to auth(Keys.PLAIN) { r, me -> delete(me.passes, r) },
        vp_get_vms_qrid to auth(Keys.PLAIN) { _, me ->
            Out(1, "Resident pass", data(mapOf("resident_name" to me.name, "resident_photo" to me.image,
                "resident_id_card_path" to "idcards/${me.uniqueId}.png", "resident_unqiue_id" to me.uniqueId)))
        }
    )

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply { createContext("/") { serve(it) } }

    /** Base URL to give RetrofitApiClient, e.g. "http://127.0.0.1:PORT/". */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)

    // One dispatcher thread (no executor) handles every request, so the state needs no locks.
    private fun serve(ex: HttpExchange) = try {
        val path = ex.requestURI.path
        val route = routes[path]
        val file = uploads[path.removePrefix("/")]
        val (code, type, bytes) = try {
            when {
                route != null -> {
                    val out = route.handle(read(ex))
                    val reply = linkedMapOf<String, Any>(route.keys.status to out.status, route.keys.message to out.message)
                    if (route.keys.errorNo) reply["ErrorNo"] = out.errorNo
                    reply += out.body ?: route.empty
                    Triple(200, "application/json; charset=utf-8", gson.toJson(reply).toByteArray())
                }
                file != null -> Triple(200, URLConnection.guessContentTypeFromName(path) ?: "application/octet-stream", file)
                else -> Triple(404, "application/json; charset=utf-8", """{"Status":0,"message":"No endpoint $path"}""".toByteArray())
            }
        } catch (e: Exception) {
            Triple(500, "text/plain; charset=utf-8", "Stand-in backend failed: $e".toByteArray())
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    } finally {
        ex.close()
    }

    /** JSON body fields, multipart text parts and files, and query parameters, all as one Req. */
    private fun read(ex: HttpExchange): Req {
        val fields = HashMap<String, String>()
        val files = HashMap<String, Pair<String, ByteArray>>()
        ex.requestURI.rawQuery?.split('&')?.forEach {
            fields[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.startsWith("multipart/form-data")) {
            val boundary = "--" + type.substringAfter("boundary=").substringBefore(';').trim('"', ' ')
            // ISO-8859-1 maps bytes 1:1 to chars, so the image part survives the split.
            for (part in String(body, Charsets.ISO_8859_1).split(boundary).drop(1)) {
                if (part.startsWith("--")) break
                val head = part.substringBefore("\r\n\r\n")
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
                val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (filename != null) files[name] = filename to content else fields[name] = String(content, Charsets.UTF_8)
            }
        } else if (body.isNotEmpty()) {
            gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java)?.entrySet()?.forEach { (k, v) ->
                fields[k] = if (v.isJsonPrimitive) v.asString else v.toString()
            }
        }
        return Req(fields, files)
    }

    companion object {
        const val START_BALANCE = 100.0
        const val PASS_FEE = 1.0
        private val OBJ = mapOf("data" to emptyMap<String, Any>())
        private val NONE = emptyList<Any>()
        private val LIST = mapOf("data" to NONE)
    }
}

fun main(args: Array<String>) {
    val backend = StubBackend(args.firstOrNull()?.toInt() ?: 8080).start()
    println("Stand-in backend on ${backend.url} (point the app at it: -Dresidentapp.baseUrl=${backend.url}); Ctrl-C stops it")
}
