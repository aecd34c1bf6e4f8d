/*
 * Handles JSON messages about qualitometer states: each handler validates the incoming JsValue,
 * calls the injected QualityStateDao and returns a JSON string. When validation fails, the handler
 * returns the ErrorUtil error string with code 400 and never calls the DAO. Read handlers
 * serialize the DAO result directly, while write handlers wrap it in an object under a key such as
 * "update", "insert" or "delete". The handlers share no mutable state, so they can be called in
 * any order.
 */
package controllers

import fr.aquasys.daeau.quality.domain.input.SearchStateInput
import fr.aquasys.daeau.quality.itf.QualityStateDao
import fr.aquasys.daeau.quality.model.QualitometerState
import fr.aquasys.rabbitmq.util.{ErrorUtil, LogUtil}
import fr.aquasys.utils.CommonReadUtil._
import jakarta.inject.Inject
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsValue, Json, Reads, __}

class QualityStateController @Inject()(implicit qualityStateDao: QualityStateDao, logUtil: LogUtil) {

	/**
	 * Expects an object with an integer "id" and a "states" array; updateQualitometerAllStates
	 * picks it up implicitly.
	 */
	implicit val updateReads: Reads[(Int, Seq[QualitometerState])] = (
		(__ \ "id").read[Int] and
		  (__ \ "states").read[Seq[QualitometerState]]
		).tupled

	/**
	 * Both fields are read as Double, so {"id": 3, "state": 2} becomes (3.0, 2.0) before it
	 * reaches the DAO.
	 */
	implicit val deleteReads: Reads[(Double, Double)] = (
		(__ \ "id").read[Double] and
		  (__ \ "state").read[Double]
		).tupled

	def getAllQualityStates(message: JsValue, headers: Map[String, Any], module:String, user:String): String = {
		Json.toJson(qualityStateDao.getAllQualityState).toString
	}

	def getQualitometerStates(message: JsValue, headers: Map[String, Any], module:String, user:String): String = {
		// The message must be a bare JSON number such as 12, not an object holding an id.
		message.validate[Int].fold(
			_ => ErrorUtil.getJsonError(logUtil, "Can't get qualitometer id", 400),
			id => Json.toJson(qualityStateDao.getQualitometerStates(id)).toString
		)
	}

	def updateQualitometerAllStates(message: JsValue, headers: Map[String, Any], module:String, user:String): String = {
		message.validate[(Int, Seq[QualitometerState])].fold(
			_ => ErrorUtil.getJsonError(logUtil, "Can't validate update input", 400),
			{
				case (id, states) =>
					// The id and the full list go to the DAO in one call, and its result is
					// returned under "update".
					Json.obj("update" -> qualityStateDao.updateQualitometerStates(id, states)).toString()
			}
		)
	}

	/**
	 * Month is set before day, and January and December both have 31 days, so any input day still
	 * fits until it is replaced. 2019-06-15T10:30 becomes 2019-01-01T00:00 as a start and
	 * 2019-12-31T23:59:59.999 as an end.
	 */
	def searchQualitometerStates(message: JsValue, headers: Map[String, Any], module:String, user:String): String = {
		message.validate[SearchStateInput].fold(
			_ => ErrorUtil.getJsonError(logUtil, "Can't validate search input", 400),
			criterias => {
				// Widen the date range to whole years
				val newCriterias = criterias.copy(
					startDate = criterias.startDate.map(startDate =>
						startDate.withMonthOfYear(1).withDayOfMonth(1).withTimeAtStartOfDay()),
					endDate = criterias.endDate.map(endDate =>
						endDate.withMonthOfYear(12).withDayOfMonth(31).withTime(23, 59, 59, 999))
				)
				// The DAO searches with the widened criteria, so it matches whole calendar years
				// rather than the exact requested instants.
				Json.toJson(qualityStateDao.searchStates(newCriterias)).toString()
			}
		)
	}

	def createQualitometerState(message: JsValue, headers: Map[String, Any], module:String, user:String): String = {
		// The format is passed explicitly as installationFormat rather than taken from implicit
		// scope.
		message.validate[QualitometerState](QualitometerState.installationFormat).fold(
			_ => ErrorUtil.getJsonError(logUtil, "Can't validate state input", 400),
			state => Json.obj("insert" -> qualityStateDao.create(state)).toString()
		)
	}

	def updateQualitometerState(message: JsValue, headers: Map[String, Any], module:String, user:String): String = {
		message.validate[QualitometerState](QualitometerState.installationFormat).fold(
			_ => ErrorUtil.getJsonError(logUtil, "Can't validate state input", 400),
			state => Json.obj("update" -> qualityStateDao.update(state)).toString()
		)
	}

	def deleteQualitometerState(message: JsValue, headers: Map[String, Any], module:String, user:String): String = {
		message.validate[(Double, Double)].fold(
			_ => ErrorUtil.getJsonError(logUtil, "Can't validate delete input", 400),
			{
				// The tuple is passed to the DAO in the order (id, state).
				case (id, state) => Json.obj("delete" -> qualityStateDao.delete(id, state)).toString()
			}
		)
	}
}
