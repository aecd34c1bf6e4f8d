/*
 * Maps a station operation row to Operation and back, and converts it to and from JSON. The parser
 * reads the row column by column into a chain of ~ values. The pattern then takes them apart in
 * the same order, and the constructor rebuilds them positionally. Adding or moving a field means
 * changing all three in step. Many neighbours share the type Option[Double], so a misplaced column
 * still compiles and silently fills the wrong field.
 */
package model

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser._
import anorm._
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json.{Format, JsPath, Reads}

/**
 * An operation of qualitometres_points_operations.
 */
case class Operation(id: Double,
                     qualitometer: Double,
                     dateStart: Option[DateTime] = None,
                     hourStart: Option[DateTime] = None,
                     dateEnd: Option[DateTime] = None,
                     hourEnd: Option[DateTime] = None,
                     length: Option[Double] = None,
                     averageWidth: Option[Double] = None,
                     interpretation: Option[String] = None,
                     qualification: Option[Double] = None,
                     status: Option[Double] = None,
                     comment: Option[String] = None,
                     principalConservationMode: Option[Double] = None,
                     secondConservationMode: Option[Double] = None,
                     wetArea: Option[Double] = None,
                     particularSituation: Option[Double] = None,
                     point: Option[Double] = None,
                     determiner: Option[Double] = None,
                     producer: Option[Double] = None,
                     sampler: Option[Double] = None,
                     support: Option[Double] = None,
                     biologicalProtocol: Option[Double] = None,
                     speed: Option[String] = None,
                     shady: Option[Double] = None,
                     continue: Option[String] = None,
                     resultComment: Option[String] = None,
                     microSampling: Option[String] = None,
                     seasonality: Option[Double] = None,
                     localization: Option[String] = None,
                     producerContact: Option[Double] = None,
                     samplerContact: Option[Double] = None,
                     determinerContact: Option[Double] = None,
                     analysisMethod: Option[Int] = None,
                     accreditation: Option[String] = None,
                     bankingAuthorization: Option[String] = None,
                     campaignCode: Option[Double] = None,
                     majDate: Option[DateTime] = None,
                     majLogin: Option[String] = None)

object Operation {
  val parser: RowParser[Operation] =
    // Only codeoperation and codequalitometre are read as non-Option; a NULL in either one fails
    // the row. The date and hour of the start and end are separate DateTime columns, not one
    // timestamp.
    get[Double]("codeoperation") ~ get[Double]("codequalitometre") ~ get[Option[DateTime]]("datedebut") ~
      get[Option[DateTime]]("heuredebut") ~ get[Option[DateTime]]("datefin") ~ get[Option[DateTime]]("heurefin") ~
      get[Option[Double]]("longueur") ~ get[Option[Double]]("largeurmoyenne") ~ get[Option[String]]("interpretation") ~
      get[Option[Double]]("codequalification") ~ get[Option[Double]]("codestatut") ~ get[Option[String]]("commentaire") ~
      get[Option[Double]]("modeconservationprincipal") ~ get[Option[Double]]("modeconservationsecondaire") ~
      get[Option[Double]]("surfacemouillee") ~ get[Option[Double]]("situationparticuliere") ~ get[Option[Double]]("codepoint") ~
      get[Option[Double]]("codedeterminateur") ~ get[Option[Double]]("codeproducteur") ~ get[Option[Double]]("codepreleveur") ~
      get[Option[Double]]("codesupport") ~ get[Option[Double]]("protocolebiologique") ~ get[Option[String]]("vitesse") ~
      get[Option[Double]]("ombrage") ~ get[Option[String]]("continu") ~ get[Option[String]]("commentaireresultat") ~
      get[Option[String]]("microprelevement") ~ get[Option[Double]]("saisonnalite") ~ get[Option[String]]("localisation") ~
      get[Option[Double]]("contactproducteur") ~ get[Option[Double]]("contactpreleveur") ~
      get[Option[Double]]("contactdeterminateur") ~ get[Option[Int]]("methodeanalyse") ~ get[Option[String]]("accreditation") ~
      get[Option[String]]("autorisationbancarisation") ~ get[Option[Double]]("codecampagne") ~
      get[Option[DateTime]]("datemaj") ~ get[Option[String]]("loginmaj") map {
      // The pattern's position must match the get chain one to one; names in the pattern play no
      // part in the matching.
      case id ~ qualitometer ~ dateStart ~ hourStart ~ dateEnd ~ hourEnd ~ length ~ averageWidth ~ interpretation ~
        qualification ~ status ~ comment ~ principalConservationMode ~ secondConservationMode ~ wetArea ~
        particularSituation ~ point ~ determiner ~ producer ~ sampler ~ support ~ biologicalProtocol ~ speed ~ shady ~
        continue ~ resultComment ~ microSampling ~ seasonality ~ localization ~ producerContact ~ samplerContact ~
        determinerContact ~ analysisMethod ~ accreditation ~ bankingAuthorization ~ campaignCode ~ majDate ~ majLogin =>
        // Positional call: the argument order must follow the case-class declaration, not the
        // column names.
        Operation(id, qualitometer, dateStart, hourStart, dateEnd, hourEnd, length, averageWidth, interpretation,
          qualification, status, comment, principalConservationMode, secondConservationMode, wetArea, particularSituation,
          point, determiner, producer, sampler, support, biologicalProtocol, speed, shady, continue, resultComment,
          microSampling, seasonality, localization, producerContact, samplerContact, determinerContact, analysisMethod,
          accreditation, bankingAuthorization, campaignCode, majDate, majLogin)
    }

  /**
   * Jsonx handles a case class of this width, and with defaults only id and qualitometer must
   * appear in the JSON; every other key may be absent. The pair reader just below reads both ids
   * as Int, although the model holds them as Double.
   */
  implicit val format: Format[Operation] = Jsonx.formatCaseClassUseDefaults[Operation]

  /** (station id, operation id) of a request. */
  val operationReads: Reads[(Int, Int)] = ((JsPath \ "qualitometerId").read[Int] and (JsPath \ "operationId").read[Int]).tupled
}
