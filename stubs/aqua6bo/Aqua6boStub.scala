// Stand-in for the station referential web service (aqua6bo) that dao.Aqua6boDao calls, which can't
// be had: serves /data/referential/sandrestation?code=… from the station records it holds (JSON
// objects with a "code"), 404 for an unknown code. AQUA6BO_URL points at it.
package aqua6bo

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json.{JsValue, Json}

import java.net.{InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Paths}

object Aqua6boStub {
  /** Serves the records on the port until the returned server is stopped. */
  def start(port: Int, records: Seq[JsValue]): HttpServer = {
    val server = HttpServer.create(new InetSocketAddress(port), 0)
    server.createContext("/data/referential/sandrestation", (exchange: HttpExchange) => {
      val code = Option(exchange.getRequestURI.getRawQuery).toSeq.flatMap(_.split("&"))
        .collectFirst { case q if q.startsWith("code=") => URLDecoder.decode(q.drop(5), UTF_8) }
      val body = records.find(r => code.exists((r \ "code").asOpt[String].contains)).map(Json.stringify(_).getBytes(UTF_8))
      exchange.getResponseHeaders.add("Content-Type", "application/json")
      exchange.sendResponseHeaders(if (body.isDefined) 200 else 404, body.map(_.length.toLong).getOrElse(-1L))
      body.foreach(exchange.getResponseBody.write)
      exchange.close()
    })
    server.start()
    server
  }

  /** Aqua6boStub port file: serves the records of a JSON array file. */
  def main(args: Array[String]): Unit = start(args(0).toInt, Json.parse(Files.readAllBytes(Paths.get(args(1)))).as[Seq[JsValue]])
}
