// Stand-in for the maker's data library (fr.aquasys.daeau): a quality station of qualitometres.
package fr.aquasys.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class Qualitometer(id: Double, code: String, name: Option[String] = None)

object Qualitometer {
  val parser: RowParser[Qualitometer] =
    get[Double]("codequalitometre") ~ get[String]("code") ~ get[Option[String]]("nom") map {
      case id ~ code ~ name => Qualitometer(id, code, name)
    }

  implicit val format: Format[Qualitometer] = Jsonx.formatCaseClassUseDefaults[Qualitometer]
}
