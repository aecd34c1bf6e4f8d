// Stand-in for the maker's data library (fr.aquasys.daeau): a sample point of a station (qualitometres_points).
package fr.aquasys.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class QualitometerPoint(qualitometer: Double, idPoint: Option[Double] = None, code: Option[String] = None,
                             name: Option[String] = None, x: Option[Double] = None, y: Option[Double] = None,
                             projection: Option[Int] = None)

object QualitometerPoint {
  val parser: RowParser[QualitometerPoint] =
    get[Double]("codequalitometre") ~ get[Option[Double]]("codepoint") ~ get[Option[String]]("identifiant") ~
      get[Option[String]]("libelle") ~ get[Option[Double]]("x") ~ get[Option[Double]]("y") ~ get[Option[Int]]("projection") map {
      case qualitometer ~ idPoint ~ code ~ name ~ x ~ y ~ projection => QualitometerPoint(qualitometer, idPoint, code, name, x, y, projection)
    }

  implicit val format: Format[QualitometerPoint] = Jsonx.formatCaseClassUseDefaults[QualitometerPoint]
}
