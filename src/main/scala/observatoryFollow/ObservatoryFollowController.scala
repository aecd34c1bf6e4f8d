/*
 * Builds a follow-up summary for each station that the requesting user may see. It reads (ids,
 * user) from the message and narrows the ids to the allowed stations. It then loads their
 * operations and analyses in one filtered query each, grouping both by station. A JSON array is
 * assembled with one entry per allowed id. A malformed message returns a 400 error JSON instead.
 */
package observatoryFollow

import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.user.itf.UserStationDao
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil
import fr.aquasys.utils.DateTimeFormatUtil._
import jakarta.inject.{Inject, Singleton}
import play.api.libs.functional.syntax._
import play.api.libs.json._

@Singleton
class ObservatoryFollowController @Inject()(implicit qualityDao: QualityDao, userStationDao: UserStationDao, logUtil: LogUtil) {

  /**
   * The message must hold "ids" as numbers and "user" as a string.
   */
  val idsUserRead: Reads[(Seq[Double], String)] = ((JsPath \ "ids").read[Seq[Double]] and (JsPath \ "user").read[String]).tupled

  /**
   * For each given station the user may see: its number of operations and their first and last dates, its number
   * of analyses and of quantified ones (remark 1), and the latest analysis of each parameter.
   */
  def observatoryFollow(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The error branch logs through logUtil and returns ErrorUtil's 400 JSON, with the validation
    // errors in the text.
    message.validate(idsUserRead).fold(
      error => ErrorUtil.jsonError("Can't read observatory follow input : " + JsError.toJson(error), 400, logUtil),
      { case (ids, login) =>
        // Ids the user may not see are dropped here, so no later step reports on them.
        val allowed = CommonReadUtil.getAllowedQualitometerIds(login, ids, module, userStationDao)
        val filter = QualityFilter(Some(allowed.map(_.toInt)))
        // Operations and analyses are grouped by station so each id below is a map lookup; an id
        // with no rows falls back to Nil.
        val operations = qualityDao.getOperations(filter).groupBy(_.qualitometer)
        val analysis = qualityDao.getAnalysis(filter).groupBy(_.qualitometer)
        Json.toJson(allowed.map { id =>
          // Operations without a start date are dropped, and the rest are sorted ascending. The
          // head is then the first date and the last element is the latest; both are null in the
          // JSON when there are none.
          val dates = operations.getOrElse(id, Nil).flatMap(_.dateStart).sortBy(_.getMillis)
          val analyses = analysis.getOrElse(id, Nil)
          // Latest per parameter: the maximum of (sample-date millis, id). A None date sorts below
          // any Some, so an undated analysis wins only when its parameter has no dated one. On
          // equal dates, the higher id wins. For example, dates 2020 with id 1 and 2021 with id 2
          // pick id 2. Results are then sorted by parameter.
          val lasts = analyses.groupBy(_.parameter).values.map(_.maxBy(a => (a.sampleDate.map(_.getMillis), a.id)))
            .toSeq.sortBy(_.parameter)
          // quantificationsNumber counts only the analyses whose remark is exactly "1".
          Json.obj("id" -> id, "operationsNumber" -> operations.getOrElse(id, Nil).size, "firstDate" -> dates.headOption,
            "lastDate" -> dates.lastOption, "analysisNumber" -> analyses.size,
            "quantificationsNumber" -> analyses.count(_.remark.contains("1")),
            "lastResults" -> lasts.map(a => Json.obj("parameter" -> a.parameter, "date" -> a.sampleDate,
              "result" -> a.result, "unit" -> a.unit, "remark" -> a.remark)))
        }).toString()
      }
    )
}
