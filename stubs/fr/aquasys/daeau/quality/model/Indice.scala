// Stand-in for the maker's data library (fr.aquasys.daeau): an index computed for an operation
// (qualitometres_operations_indices).
package fr.aquasys.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

case class Indice(qualitometer: Double, operation: Double, id: Double = 0, parameter: String,
                  result: Option[Double] = None, date: Option[DateTime] = None, remark: Option[String] = None,
                  updateDate: Option[DateTime] = None, updateLogin: Option[String] = None)

object Indice {
  val parser: RowParser[Indice] =
    get[Double]("codequalitometre") ~ get[Double]("codeoperation") ~ get[Double]("numindice") ~
      get[String]("codeparametre") ~ get[Option[Double]]("resultat") ~ get[Option[DateTime]]("datemesure") ~
      get[Option[String]]("coderemarque") ~ get[Option[DateTime]]("datemaj") ~ get[Option[String]]("loginmaj") map {
      case q ~ o ~ id ~ parameter ~ result ~ date ~ remark ~ updateDate ~ updateLogin =>
        Indice(q, o, id, parameter, result, date, remark, updateDate, updateLogin)
    }

  implicit val indiceFormat: Format[Indice] = Jsonx.formatCaseClassUseDefaults[Indice]

  /** (station id, operation id) of a request. */
  val idReads: Reads[(Int, Double)] = ((JsPath \ "qualitometerId").read[Int] and (JsPath \ "operationId").read[Double]).tupled

  /** The index (its fields at the top of the body) and the user. */
  val indicesReads: Reads[(Indice, String)] = (JsPath.read[Indice] and (JsPath \ "user").read[String]).tupled
}
