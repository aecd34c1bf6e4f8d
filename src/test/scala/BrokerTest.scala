/*
 * Sends requests through a live RabbitMQ broker in the way an outside caller would, using a reply
 * queue and a correlation id. This checks the routing as well as the handlers.
 */
import com.rabbitmq.client.{AMQP, ConnectionFactory}
import fr.aquasys.rabbitmq.api.RoutingStore.RPC_EXCHANGE
import fr.aquasys.rabbitmq.api.constant.QualityRouting.{QUALITY_KEYFIGURES, QUALITY_PING}
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsValue, Json}

import java.util.concurrent.{ArrayBlockingQueue, TimeUnit}
import scala.jdk.CollectionConverters._

/** Requests sent through the broker to the running consumers, as a caller does. */
class BrokerTest {
  /**
   * Publishes body on the RPC exchange under key and waits for the single reply. It returns that
   * reply parsed as JSON.
   */
  def request(key: String, body: String): JsValue = {
    // TestApp.app is evaluated before publishing so that the application exists when the request
    // arrives.
    TestApp.app
    val channel = new ConnectionFactory().newConnection().createChannel()
    // A server-named queue created just for the replies to this request.
    val replyQueue = channel.queueDeclare().getQueue
    // Capacity 1: only the first reply is kept, and offer drops any later one.
    val replies = new ArrayBlockingQueue[(String, String)](1)
    channel.basicConsume(replyQueue, true, (_, d) => replies.offer((d.getProperties.getCorrelationId, new String(d.getBody, "UTF-8"))), (_: String) => ())
    // The routing key doubles as the correlation id, so the assertion below shows that the reply
    // answers this request. The headers give the user and module that the handlers read.
    val props = new AMQP.BasicProperties.Builder().replyTo(replyQueue).correlationId(key)
      .headers(Map[String, AnyRef]("user" -> "admin", "module" -> "QUALITO").asJava).build()
    channel.basicPublish(RPC_EXCHANGE, key, props, body.getBytes("UTF-8"))
    // poll returns null after 30 seconds without a reply, and destructuring null then throws a
    // MatchError.
    val (correlationId, reply) = replies.poll(30, TimeUnit.SECONDS)
    channel.getConnection.close()
    assertEquals(key, correlationId)
    Json.parse(reply)
  }

  @Test def answersThroughTheBroker(): Unit = {
    // A single campaign of type 3, so the campaigns figure below is "1".
    TestApp.reset("insert into campagnes(codecampagne, typecampagne, typedemande) values (1, 3, '2')")
    assertEquals(Json.obj("ping" -> "pong"), request(QUALITY_PING, "{}"))
    val figures = request(QUALITY_KEYFIGURES, "{}").as[Seq[JsValue]]
    // The figures come in a fixed order, with campaigns fifth, which is why index 4 is read.
    assertEquals(Seq("analysis", "operations", "parameters", "counting", "campaigns"), figures.map(f => (f \ "title").as[String]))
    assertEquals("1", (figures(4) \ "value").as[String])
  }
}
