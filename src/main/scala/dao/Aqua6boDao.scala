/*
 * Fetches one station record by code from a remote HTTP referential, blocking the calling thread
 * until it answers, and returns it parsed as a StationSurfaceWaterMeasure or None.
 */
package dao

import domain.aqua6bo.StationSurfaceWaterMeasure
import fr.aquasys.rabbitmq.util.LogUtil
import jakarta.inject.Inject
import play.api.libs.json._
import play.api.libs.ws.WSClient

import scala.concurrent.Await
import scala.concurrent.duration.DurationInt

class Aqua6boDao @Inject()(implicit logUtil: LogUtil, ws: WSClient) {

  def getQualitometer(code: String): Option[StationSurfaceWaterMeasure] = {
    val aqua6boSources = sys.env.getOrElse("AQUA6BO_URL", "https://aqua6bo.example")
    // Await waits as long as the request timeout, so a stalled call throws an exception here
    // rather than returning None.
    val res = Await.result(
      ws.url(aqua6boSources + s"/data/referential/sandrestation?code=" + code)
        .withHeaders(("Authorization", "<AUTHORIZATION_TOKEN>"))
        .withRequestTimeout(5.minutes)
        .get(), 5.minutes)

    // Non-200 replies give None silently; only a body that fails validation is logged.
    if(res.status == 200)
      res.json.validate[StationSurfaceWaterMeasure].fold(
        error => {
          logUtil.error(s"Error calling aqua6bo :\n" + JsError.toJson(error).toString())
          None
        },
        read => Some(read)
      )
    else
      None
  }
}
