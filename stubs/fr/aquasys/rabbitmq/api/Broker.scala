// Stand-in for the maker's messaging library (fr.aquasys.rabbitmq): opens the broker connection
// from the settings rabbitmq.host, rabbitmq.port, rabbitmq.username and rabbitmq.password.
package fr.aquasys.rabbitmq.api

import com.rabbitmq.client.{Channel, ConnectionFactory}
import com.typesafe.config.Config

object Broker {
  def channel(config: Config): Channel = {
    val factory = new ConnectionFactory()
    factory.setHost(config.getString("rabbitmq.host"))
    factory.setPort(config.getInt("rabbitmq.port"))
    factory.setUsername(config.getString("rabbitmq.username"))
    factory.setPassword(config.getString("rabbitmq.password"))
    factory.newConnection().createChannel()
  }
}
