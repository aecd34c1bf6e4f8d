package ping

import fr.aquasys.rabbitmq.api.constant.QualityRouting.QUALITY_PING
import fr.aquasys.rabbitmq.api.{AquaparcOptions, RPC2, RoutingStore}
import jakarta.inject.{Inject, Singleton}
import play.api.Configuration
import play.api.libs.json.{JsValue, Json}

/**
 * Answers a ping on its own route, so that a caller can see that the service is up.
 */
@Singleton
class PingController @Inject()(configuration: Configuration) extends RPC2 {

  def ping(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.obj("ping" -> "pong").toString()

  override def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])]) =
    (configuration, QUALITY_PING, RoutingStore.RPC_EXCHANGE, Seq((ping _, QUALITY_PING, None, None)))
}
