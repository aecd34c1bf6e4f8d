import play.api.inject.guice.GuiceApplicationBuilder
import play.api.{Mode, Play}

/**
 * Starts the service: builds the Play application from application.conf, whose Guice module starts
 * the RabbitMQ consumers, and stops it on shutdown.
 */
object Main extends App {
  val application = new GuiceApplicationBuilder().in(Mode.Prod).build()
  Play.start(application)
  sys.addShutdownHook(Play.stop(application))
}
