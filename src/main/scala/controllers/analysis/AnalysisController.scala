/*
 * Answers the messages that read and write quality analyses. Readers take a QualityFilter, or
 * their own input, and return what QualityDao finds for it. Some narrow it further: to the
 * stations a user may see, to the latest result per station and parameter, or to the station's
 * last dated operation. Writers read one analysis or a list through analysisRead and reply with
 * the DAO's count under insert, update or delete. Read failures are answered either with a logged
 * {"error":400} or with a jsonError reply, depending on the method.
 */
package controllers.analysis

import controllers.analysis.output.IndicatorResultOutput
import controllers.analysis.output.IndicatorResultOutput.indicatorResultsInputRead
import domain.input.ParameterInput
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.{QualityAnalysis, QualityFilter}
import fr.aquasys.daeau.user.itf.UserStationDao
import fr.aquasys.rabbitmq.util.ErrorUtil.jsonError
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.json._

@Singleton
class AnalysisController @Inject()(implicit qualityDao: QualityDao, userStationDao: UserStationDao, logUtil: LogUtil) {

  /** An analysis; its id may be left out on creation. */
  val analysisRead: Reads[QualityAnalysis] =
    // The body is merged over {"id":0}. The right-hand object wins on a duplicate key, so a body
    // without an id reads with id 0 and a body with one keeps its own. A body that is not a JSON
    // object fails here.
    Reads(_.validate[JsObject].flatMap(analysis => (Json.obj("id" -> 0) ++ analysis).validate[QualityAnalysis]))
  /**
   * Each element goes through analysisRead. One bad element fails the whole list, so nothing is
   * inserted.
   */
  val createListRead: Reads[Seq[QualityAnalysis]] = Reads.seq(analysisRead)
  /** The station whose latest operation is read. */
  val lastOperationAnalysisRead: Reads[Int] = (JsPath \ "qualitometer").read[Int]

  def qualityResearch(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Sends the analyses matching the filter read from the body.
    getAll(message, qualityDao.getAnalysis)

  /** The stations the user may see where one of the parameters was detected between the dates. */
  def getStationsByParameterDetection(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[ParameterInput].fold(
      error => {
        logUtil.error("Error validate Json to get stations by parameter detection :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      input => {
        val ids = qualityDao.getDetectedQualitometers(QualityFilter(parameter = Some(input.parameters),
          startDate = input.startDate, endDate = input.endDate))
        // The detected ids are narrowed to those that input.user may see in this module.
        // input.user comes from the body, not from the message sender.
        Json.toJson(CommonReadUtil.getAllowedQualitometerIds(input.user, ids, module, userStationDao)).toString()
      }
    )
  }

  /** The latest result of each indicator parameter at each station. */
  def getQualityIndicatorsResults(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[(Seq[Int], Seq[String])](indicatorResultsInputRead).fold(
      error => {
        logUtil.error("Error validate Json to get quality indicators results :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      { case (stationIds, indicators) =>
        val analysis = qualityDao.getAnalysis(QualityFilter(Some(stationIds), parameter = Some(indicators)))
        // For each (station, parameter), the analysis with the latest sample date wins and the
        // higher id breaks ties. None sorts before any Some, so an undated analysis wins only when
        // none is dated. For example, dates in 2020 and 2021 keep the 2021 one.
        val results = analysis.groupBy(a => (a.qualitometer, a.parameter)).values
          .map(_.maxBy(a => (a.sampleDate.map(_.getMillis), a.id))).toSeq.sortBy(a => (a.qualitometer, a.parameter))
        Json.toJson(results.map(IndicatorResultOutput(_))).toString()
      }
    )
  }

  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    // Create, update and delete all read through analysisRead, so a body without an id is handled
    // with id 0.
    message.validate[QualityAnalysis](analysisRead).fold(
      error => jsonError("Error validate Json to create analysis :\n" + JsError.toJson(error).toString(), logUtil = logUtil),
      analysis => Json.obj("insert" -> qualityDao.createAnalysis(analysis, user)).toString()
    )
  }

  def createList(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Seq[QualityAnalysis]](createListRead).fold(
      error => jsonError("Error validate Json to create analysis list :\n" + JsError.toJson(error).toString(), logUtil = logUtil),
      analysis => Json.obj("insert" -> analysis.map(qualityDao.createAnalysis(_, user)).sum).toString()
    )
  }

  def update(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[QualityAnalysis](analysisRead).fold(
      error => jsonError("Error validate Json to update analysis :\n" + JsError.toJson(error).toString(), logUtil = logUtil),
      analysis => Json.obj("update" -> qualityDao.updateAnalysis(analysis, user)).toString()
    )
  }

  def delete(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[QualityAnalysis](analysisRead).fold(
      error => jsonError("Error validate Json to delete analysis :\n" + JsError.toJson(error).toString(), logUtil = logUtil),
      analysis => Json.obj("delete" -> qualityDao.deleteAnalysis(analysis)).toString()
    )
  }

  /**
   * Shared by the filter-based readers: reads a QualityFilter and serialises whatever the given
   * DAO function returns for it. Unlike the other methods, its error text is the raw error, not
   * its JSON form.
   */
  private def getAll[A: Writes](message: JsValue, values: QualityFilter => Seq[A]): String =
    message.validate[QualityFilter].fold(
      error => jsonError("Error while reading quality filter : " + error.toString(), 400, logUtil = logUtil),
      qualityFilter => Json.toJson(values(qualityFilter)).toString()
    )

  def getAllYear(message: JsValue, headers: Map[String, Any], module: String, user: String): String = getAll(message, qualityDao.getAllYear)

  def getAllSupport(message: JsValue, headers: Map[String, Any], module: String, user: String): String = getAll(message, qualityDao.getAllSupport)

  def getAllProducer(message: JsValue, headers: Map[String, Any], module: String, user: String): String = getAll(message, qualityDao.getAllProducer)

  def getAllParameter(message: JsValue, headers: Map[String, Any], module: String, user: String): String = getAll(message, qualityDao.getAllParameter)

  def getAllFraction(message: JsValue, headers: Map[String, Any], module: String, user: String): String = getAll(message, qualityDao.getAllFraction)

  def getAllUnit(message: JsValue, headers: Map[String, Any], module: String, user: String): String = getAll(message, qualityDao.getAllUnit)

  def getAllMethod(message: JsValue, headers: Map[String, Any], module: String, user: String): String = getAll(message, qualityDao.getAllMethod)

  /** The analyses of the station's latest dated operation. */
  def getLastOperationAnalysis(message: JsValue, headers: Map[String, Any], module: String, user: String): String = {
    message.validate[Int](lastOperationAnalysisRead).fold(
      error => {
        logUtil.error("Error validate Json to get last operation analysis :\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()},
      stationId => {
        // Operations without a start date are dropped, and the last one in the order getOperations
        // returns is taken. Its id is narrowed to Int for the second filter. When no operation is
        // dated, the reply is [].
        val analysis = qualityDao.getOperations(QualityFilter(Some(Seq(stationId)))).filter(_.dateStart.isDefined).lastOption
          .map(operation => qualityDao.getAnalysis(QualityFilter(Some(Seq(stationId)), Some(Seq(operation.id.toInt)))))
        Json.toJson(analysis.getOrElse(Seq())).toString()
      }
    )
  }
}
