// Stand-in for the maker's data library (fr.aquasys.daeau): the cover rate of a substrate on a
// hydrobio operation (qualitometres_operations_recouvrements).
package fr.aquasys.daeau.quality.model.hydrobio

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class OperationCover(qualitometerId: Double, operationId: Double, id: Double = 0, substrate: Option[String] = None,
                          cover: Option[Double] = None)

object OperationCover {
  val parser: RowParser[OperationCover] =
    get[Double]("codequalitometre") ~ get[Double]("codeoperation") ~ get[Double]("numrecouvrement") ~
      get[Option[String]]("codesubstrat") ~ get[Option[Double]]("recouvrement") map {
      case q ~ o ~ id ~ substrate ~ cover => OperationCover(q, o, id, substrate, cover)
    }

  implicit val format: Format[OperationCover] = Jsonx.formatCaseClassUseDefaults[OperationCover]
}
