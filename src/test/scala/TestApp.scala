import controllers.QualityController
import play.api.db.Database
import play.api.inject.guice.GuiceApplicationBuilder
import play.api.libs.json.{JsValue, Json}
import play.api.{Application, Mode, Play}

/**
 * The application as the start builds it (application.conf, controllers.Module), shared by the
 * tests, with a call to the handler that QualityController maps to a routing key.
 */
object TestApp {
  lazy val app: Application = {
    val application = new GuiceApplicationBuilder().in(Mode.Test).build()
    Play.start(application)
    application
  }
  lazy val routes: Map[String, (JsValue, Map[String, Any], String, String) => String] =
    app.injector.instanceOf[QualityController].initRPC2()._4.map(route => route._2 -> route._1).toMap

  def call(key: String, body: JsValue, user: String = "admin", module: String = "QUALITO"): JsValue =
    Json.parse(routes(key)(body, Map("user" -> user, "module" -> module), module, user))

  /** Empties every table, then runs the statements. */
  def reset(statements: String*): Unit = app.injector.instanceOf[Database].withConnection { c =>
    val tables = c.createStatement().executeQuery("select string_agg(tablename, ',') from pg_tables where schemaname = 'public'")
    tables.next()
    c.createStatement().execute(s"truncate ${tables.getString(1)} restart identity")
    statements.foreach(c.createStatement().execute)
  }
}
