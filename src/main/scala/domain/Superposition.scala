/*
 * Represents a stored superposition row, parsed by Anorm from its column names. It converts to and
 * from SuperpositionInput, switching dates between java.util.Date and Joda DateTime. The companion
 * also holds the Reads that take a user, a code, or a code with a user and an input from a request
 * body.
 */
package domain

import anorm._
import domain.input.SuperpositionInput
import fr.aquasys.utils.CommonReadUtil
import org.joda.time.DateTime

import java.util.Date
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}

/** A superposition as stored in qualitometres_superpositions; listCode is its codeliste. */
case class Superposition(listCode: Option[Double], listType: Option[Double], title: Option[String],
                         startDate: Option[Date], endDate: Option[Date], horizon: Option[String],
                         grouping: Option[String], parameter: Option[String], unit: Option[String],
                         thresholdType: Option[String], displayType: Option[String], categoryList: Option[String],
                         researchType: Option[String], threshold: Option[String], selection: Option[String],
                         dataSupThreshold: Option[String], status: Option[String], qualification: Option[String],
                         support: Option[Double], stage: Option[String], protocol: Option[String],
                         producer: Option[Double], filterCode: Option[Double], laboratoryCode: Option[Double],
                         qualitometerId: Option[Double], stationType: Option[String], network: Option[Double]) {
  def toSuperposition(): SuperpositionInput =
    // Dates become DateTime through the Date constructor; every other field is passed across
    // unchanged and in the same order.
    SuperpositionInput(listCode, listType, title, startDate.map(new DateTime(_)), endDate.map(new DateTime(_)), horizon,
      grouping, parameter, unit, thresholdType, displayType, categoryList, researchType, threshold, selection,
      dataSupThreshold, status, qualification, support, stage, protocol, producer, filterCode, laboratoryCode,
      qualitometerId, stationType, network)
}

object Superposition {
  /**
   * Macro.parser pairs these names with the constructor fields by position, so all 27 must stay in
   * field order; for example, typedonnees feeds researchType and phase feeds stage.
   */
  val parser: RowParser[Superposition] = Macro.parser[Superposition]("codeliste", "typeliste", "titre", "datedebut",
    "datefin", "horizon", "regroupement", "parametre", "unite", "typeseuil", "typeaffichage", "categorieliste", "typedonnees",
    "seuil", "selection", "donneesupseuil", "statut", "qualification", "support", "phase", "protocole", "producteur",
    "codefiltre", "codelabo", "codequalitometre", "typestation", "codereseau")

  def toSuperposition(i: SuperpositionInput, code: Option[Double] = None): Superposition =
    // listCode comes from code rather than from the input, so a call without a code gives None.
    // Dates convert back with toDate.
    Superposition(code, i.listType, i.title, i.startDate.map(_.toDate), i.endDate.map(_.toDate), i.horizon, i.grouping,
      i.parameter, i.unit, i.thresholdType, i.displayType, i.categoryList, i.researchType, i.threshold, i.selection,
      i.dataSupThreshold, i.status, i.qualification, i.support, i.stage, i.protocol, i.producer, i.filterCode, i.laboratoryCode,
      i.qualitometerId, i.stationType, i.network)

  val superpositionUserRead: Reads[String] = CommonReadUtil.userReads
  /**
   * Reads only the code field, as a Double.
   */
  val superpositionRead: Reads[Double] = (JsPath \ "code").read[Double]
  /**
   * code and user are read from the top level, and the same whole object is also read as
   * SuperpositionInput.
   */
  val superpositionInputRead: Reads[(Double, String, SuperpositionInput)] =
    ((JsPath \ "code").read[Double] and (JsPath \ "user").read[String] and JsPath.read[SuperpositionInput]).tupled
}
