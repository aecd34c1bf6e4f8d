// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): a job worker on RabbitMQ.
// When built, it binds a queue to the topic exchange RoutingStore.JOB_EXCHANGE with
// getRoutingKey(), reads each message as a JobInput and calls execute with its routing key.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{AMQP, DefaultConsumer, Envelope}
import com.typesafe.config.ConfigFactory
import fr.aquasys.rabbitmq.domain.JobInput
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.Json

import scala.util.Try

trait Model {
  val logUtil = new LogUtil

  def execute(routingKey: String, jobInput: JobInput): Unit

  def getRoutingKey(): String

  private val channel = Broker.channel(ConfigFactory.load())
  private val queue = "job." + getRoutingKey()
  channel.exchangeDeclare(RoutingStore.JOB_EXCHANGE, "topic", true)
  channel.queueDeclare(queue, true, false, false, null)
  channel.queueBind(queue, RoutingStore.JOB_EXCHANGE, getRoutingKey())
  channel.basicConsume(queue, true, new DefaultConsumer(channel) {
    override def handleDelivery(tag: String, envelope: Envelope, properties: AMQP.BasicProperties, body: Array[Byte]): Unit =
      Try(execute(envelope.getRoutingKey, Json.parse(body).as[JobInput])).failed
        .foreach(e => logUtil.error(s"Job ${envelope.getRoutingKey} failed: $e"))
  })
}
