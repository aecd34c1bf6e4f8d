// Stand-in for the maker's data library (fr.aquasys.daeau): an elementary sample of a hydrobio
// operation (qualitometres_operations_microprelevements).
package fr.aquasys.daeau.quality.model.hydrobio

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class OperationSample(qualitometerId: Double, operationId: Double, id: Double = 0, substrate: Option[String] = None,
                           speed: Option[String] = None, waterHeight: Option[Double] = None,
                           phase: Option[String] = None, comment: Option[String] = None)

object OperationSample {
  val parser: RowParser[OperationSample] =
    get[Double]("codequalitometre") ~ get[Double]("codeoperation") ~ get[Double]("nummicroprelevement") ~
      get[Option[String]]("codesubstrat") ~ get[Option[String]]("vitesse") ~ get[Option[Double]]("hauteureau") ~
      get[Option[String]]("phase") ~ get[Option[String]]("commentaire") map {
      case q ~ o ~ id ~ substrate ~ speed ~ height ~ phase ~ comment =>
        OperationSample(q, o, id, substrate, speed, height, phase, comment)
    }

  implicit val format: Format[OperationSample] = Jsonx.formatCaseClassUseDefaults[OperationSample]
}
