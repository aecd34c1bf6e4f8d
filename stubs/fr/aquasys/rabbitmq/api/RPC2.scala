// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): an RPC server on RabbitMQ.
// When built, it declares the exchange and the queue that initRPC2 names, binds one routing key
// per route, and answers each request on its replyTo queue with the handler's string.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, DefaultConsumer, Envelope}
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.Configuration
import play.api.libs.json.{JsValue, Json}

import java.nio.charset.StandardCharsets.UTF_8
import scala.jdk.CollectionConverters._
import scala.util.Try

trait RPC2 {
  type Handler = (JsValue, Map[String, Any], String, String) => String

  def initRPC2(): (Configuration, String, String, Seq[(Handler, String, Option[Class[_]], Option[AquaparcOptions])])

  private val (configuration, queue, exchange, routes) = initRPC2()
  private val handlers: Map[String, Handler] = routes.map(route => route._2 -> route._1).toMap
  private val rpcLog = new LogUtil
  private val channel = Broker.channel(configuration.underlying)

  channel.exchangeDeclare(exchange, "direct", true)
  channel.queueDeclare(queue, true, false, false, null)
  handlers.keys.foreach(key => channel.queueBind(queue, exchange, key))
  channel.basicConsume(queue, false, new DefaultConsumer(channel) {
    override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit = {
      val headers: Map[String, Any] = Option(properties.getHeaders).map(_.asScala.toMap).getOrElse(Map.empty)
      def header(name: String) = headers.get(name).map(_.toString).getOrElse("")
      val reply = Try {
        handlers(envelope.getRoutingKey)(Json.parse(body), headers, header("module"), header("user"))
      }.recover { case e: Throwable =>
        rpcLog.error(s"Request ${envelope.getRoutingKey} failed: $e")
        Json.obj("error" -> 500).toString()
      }.get
      if (properties.getReplyTo != null) {
        val replyProps = new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId).build()
        getChannel.basicPublish("", properties.getReplyTo, replyProps, reply.getBytes(UTF_8))
      }
      getChannel.basicAck(envelope.getDeliveryTag, false)
    }
  })
}
