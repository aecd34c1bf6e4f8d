// Stand-in for the maker's data library (fr.aquasys.daeau): a row of the taxon list of a hydrobio
// operation (qualitometres_operations_prelevements), with its counts by phase.
package fr.aquasys.daeau.quality.model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import play.api.libs.json.Format

case class QualitometerOperationList(qualitometer: Double, operation: Double, id: Double, taxon: Option[String] = None,
                                     enumerationA: Option[Double] = None, enumerationB: Option[Double] = None,
                                     enumerationC: Option[Double] = None, enumerationC2: Option[Double] = None)

object QualitometerOperationList {
  val parser: RowParser[QualitometerOperationList] =
    get[Double]("codequalitometre") ~ get[Double]("codeoperation") ~ get[Double]("numprelevement") ~
      get[Option[String]]("codetaxon") ~ get[Option[Double]]("denombrementa") ~ get[Option[Double]]("denombrementb") ~
      get[Option[Double]]("denombrementc") ~ get[Option[Double]]("denombrementc2") map {
      case q ~ o ~ id ~ taxon ~ a ~ b ~ c ~ c2 => QualitometerOperationList(q, o, id, taxon, a, b, c, c2)
    }

  implicit val format: Format[QualitometerOperationList] = Jsonx.formatCaseClassUseDefaults[QualitometerOperationList]
}
