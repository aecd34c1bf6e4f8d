// Stand-in for the maker's data library (fr.aquasys.daeau): a quality station of qualitometres.
package fr.aquasys.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, Reads, __}

case class Qualitometer(id: Double, code: String, name: Option[String] = None, stationType: Option[String] = None,
                        x: Option[Double] = None, y: Option[Double] = None, projection: Option[Int] = None,
                        altitude: Option[Double] = None, townCode: Option[String] = None, watershed: Option[String] = None,
                        waterMass: Option[String] = None, contact: Option[Double] = None)

object Qualitometer {
  val parser: RowParser[Qualitometer] =
    get[Double]("codequalitometre") ~ get[String]("code") ~ get[Option[String]]("nom") ~ get[Option[String]]("typequalitometre") ~
      get[Option[Double]]("x") ~ get[Option[Double]]("y") ~ get[Option[Int]]("projection") ~ get[Option[Double]]("altitude") ~
      get[Option[String]]("codecommune") ~ get[Option[String]]("codebassinversant") ~ get[Option[String]]("codemassedeau") ~
      get[Option[Double]]("codecontact") map {
      case id ~ code ~ name ~ stationType ~ x ~ y ~ projection ~ altitude ~ townCode ~ watershed ~ waterMass ~ contact =>
        Qualitometer(id, code, name, stationType, x, y, projection, altitude, townCode, watershed, waterMass, contact)
    }

  implicit val format: Format[Qualitometer] = Jsonx.formatCaseClassUseDefaults[Qualitometer]

  val qualitometerWaterShedReads: Reads[String] = (__ \ "watershed").read[String]
  val qualitometerContactReads: Reads[(Double, Option[Double])] = ((__ \ "id").read[Double] and (__ \ "contact").readNullable[Double]).tupled
  /** (id, x, y, projection, altitude, town code) */
  val qualitometerLocalisationReads: Reads[(Double, Option[Double], Option[Double], Option[Int], Option[Double], Option[String])] =
    ((__ \ "id").read[Double] and (__ \ "x").readNullable[Double] and (__ \ "y").readNullable[Double] and
      (__ \ "projection").readNullable[Int] and (__ \ "altitude").readNullable[Double] and (__ \ "townCode").readNullable[String]).tupled
}
