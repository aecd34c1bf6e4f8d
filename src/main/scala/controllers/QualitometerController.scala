/*
 * Answers the station (qualitometer) messages. Each public method reads its JSON body with a Reads
 * value from this class or an imported model companion, calls QualitometerDao and the other DAOs,
 * and returns a JSON string. A body that fails to read goes to invalid, which builds a 400 reply
 * through jsonError; an id with no stored record goes to notFound for a 404. Visibility comes from
 * UserStationDao.getStationIds, whose Option result is passed straight to getByIds, where None
 * means no id filter. synchronize merges the record that Aqua6boDao holds for the station's code
 * into the local station.
 */
package controllers

import dao.Aqua6boDao
import dao.QualitySpecific.QualitySpecificDao
import domain.input.{QualitometerNetworkLinkInput, SynchronizeOption}
import domain.output.QualitoDashboardData
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.{PrettyAnalysisLight, QualityFilter}
import fr.aquasys.daeau.quality.domain.QualitometerWithLinks._
import fr.aquasys.daeau.quality.domain.input.FilterUserListInput.filterUserListInputReads
import fr.aquasys.daeau.quality.domain.{QualitometerWithLinks, Station}
import fr.aquasys.daeau.quality.itf.QualitometerDao
import fr.aquasys.daeau.quality.model.Qualitometer._
import fr.aquasys.daeau.quality.model.QualitometerPoint
import fr.aquasys.daeau.station.links.contributor.QualitometerProducers.qualitometerProducersReads
import fr.aquasys.daeau.user.itf.UserStationDao
import fr.aquasys.rabbitmq.util.ErrorUtil.jsonError
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil
import jakarta.inject.{Inject, Singleton}
import play.api.libs.functional.syntax._
import play.api.libs.json._

@Singleton
class QualitometerController @Inject()(implicit qualitometerDao: QualitometerDao,
                                       qualityDao: QualityDao,
                                       qualitySpecificDao: QualitySpecificDao,
                                       userStationDao: UserStationDao,
                                       aqua6boDao: Aqua6boDao,
                                       logUtil: LogUtil) {

  /** (user, station type) */
  val qualitometerParamsUserReads: Reads[(String, Option[String])] = ((__ \ "user").read[String] and (__ \ "stationType").readNullable[String]).tupled
  /**
   * (station id, user login). Ids are read as Double throughout this controller.
   */
  val qualitometerIdUserReads: Reads[(Double, String)] = ((__ \ "id").read[Double] and (__ \ "user").read[String]).tupled
  /**
   * (station id, network links to store for it)
   */
  val linksRead: Reads[(Double, Seq[QualitometerNetworkLinkInput])] = ((__ \ "id").read[Double] and (__ \ "networks").read[Seq[QualitometerNetworkLinkInput]]).tupled
  /**
   * The readers below differ only in the key the ids sit under: id, qualitometer, qualitometers (a
   * list) and ids (a list).
   */
  val qualitometerIdReads: Reads[Double] = (__ \ "id").read[Double]
  val qualitometerReads: Reads[Double] = (__ \ "qualitometer").read[Double]
  val qualitometerPointsReads: Reads[Seq[Double]] = (__ \ "qualitometers").read[Seq[Double]]
  val qualitometerIdsReads: Reads[Seq[Double]] = (__ \ "ids").read[Seq[Double]]

  /**
   * Turns read errors into the 400 reply. The text holds the JSON form of the failing paths and
   * their messages.
   */
  private def invalid(error: collection.Seq[(JsPath, collection.Seq[JsonValidationError])]) =
    jsonError("Error while reading the message : " + JsError.toJson(error), 400, logUtil)

  private def notFound(id: Double) = jsonError(s"Qualitometer $id not found", 404, logUtil)

  def getQualitometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The reply joins the record with its network links. Both are looked up by the same id.
    message.validate(qualitometerIdReads).fold(invalid, id => qualitometerDao.get(id)
      .map(q => Json.toJson(QualitometerWithLinks(q, qualitometerDao.getNetworkLinks(Some(id)))).toString).getOrElse(notFound(id)))

  def getQualitometerWithId(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerIdUserReads).fold(invalid, { case (id, login) =>
      // The id is kept only if the login may see it in this module. A station that exists but is
      // not allowed therefore gets the same 404 as a missing one.
      CommonReadUtil.getAllowedQualitometerIds(login, Seq(id), module, userStationDao).flatMap(qualitometerDao.get)
        .headOption.map(Json.toJson(_).toString).getOrElse(notFound(id))
    })

  def getQualitometerByIds(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerIdsReads).fold(invalid, ids => Json.toJson(qualitometerDao.getByIds(Some(ids))).toString)

  def getAllQualitometers(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerParamsUserReads).fold(invalid, { case (login, stationType) =>
      // With no stationType, every station of the login is kept. With one, only stations whose own
      // stationType equals it are kept. For example, stationType "2" also drops stations that have
      // no type.
      Json.toJson(qualitometerDao.getAll(login).filter(q => stationType.forall(q.stationType.contains))).toString
    })

  def getListSpecific(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(CommonReadUtil.userModuleReads).fold(invalid, { case (login, mod) =>
      // Station.from reduces each visible record to its light form before it is sent.
      Json.toJson(qualitometerDao.getByIds(userStationDao.getStationIds(login, mod)).map(Station.from)).toString
    })

  def getAllQualitometerCodes(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Ignores the message: getByIds(None) applies no id filter.
    Json.toJson(qualitometerDao.getByIds(None).map(_.code)).toString

  def getQualitometerTypes(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(qualitometerDao.getTypes.map { case (code, name) => Json.obj("code" -> code, "name" -> name) }).toString

  /** The stations that at least one of the users may see in the module. */
  def getQualitometerByUserlist(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(filterUserListInputReads).fold(invalid, input => {
      // Each user's visible ids are read for the module of the message, not of the users.
      val allowed = input.users.map(userStationDao.getStationIds(_, module))
      // One unrestricted user (None) lifts the filter for the whole list. Otherwise the users' ids
      // are merged without duplicates. For example, [1,2] and [2,3] give Some([1,2,3]); adding a
      // user with None gives None.
      val ids = if (allowed.contains(None)) None else Some(allowed.flatten.flatten.distinct)
      Json.toJson(qualitometerDao.getByIds(ids).map(Station.from)).toString
    })

  def getQualitometerByWaterShed(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerWaterShedReads).fold(invalid, code => Json.toJson(qualitometerDao.getByWatershed(code)).toString)

  def getQualitometerByWatermass(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(CommonReadUtil.codeReads).fold(invalid, code => Json.toJson(qualitometerDao.getByWaterMass(code)).toString)

  def getQualitometerWatermass(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The DAO's (code, name) pair becomes an object. When the DAO returns None, the reply is a 404
    // with its own message.
    message.validate(qualitometerReads).fold(invalid, id => qualitometerDao.getWaterMass(id)
      .map { case (code, name) => Json.obj("code" -> code, "name" -> name).toString }
      .getOrElse(jsonError(s"No water mass for qualitometer $id", 404, logUtil)))

  /** A GeoJSON collection of the located stations that the user may see. */
  def getAllQualitometersWithGeoOutput(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(CommonReadUtil.userModuleReads).fold(invalid, { case (login, mod) =>
      // Stations missing either coordinate are dropped, because a GeoJSON point needs both. The x
      // and y values are written as stored, in that order, without changing their projection.
      val features = qualitometerDao.getByIds(userStationDao.getStationIds(login, mod)).filter(q => q.x.isDefined && q.y.isDefined)
        .map(q => Json.obj("type" -> "Feature", "geometry" -> Json.obj("type" -> "Point", "coordinates" -> Seq(q.x, q.y)),
          "properties" -> Station.from(q)))
      Json.obj("type" -> "FeatureCollection", "features" -> features).toString
    })

  def getQualitometerProducers(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerProducersReads).fold(invalid, ids => Json.toJson(qualitometerDao.getProducers(ids)).toString)

  def getAllNetworkLinks(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(qualitometerDao.getNetworkLinks(None)).toString

  def createQualitometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The record and its network links are created in one DAO call. The message sender is passed
    // as the user.
    message.validate[QualitometerWithLinks].fold(invalid, q =>
      Json.obj("insert" -> qualitometerDao.create(q.qualitometer, q.networks, user)).toString)

  def updateQualitometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualitometerWithLinks].fold(invalid, q => {
      val updated = qualitometerDao.update(q.qualitometer, user)
      // Links are replaced only when the update changed at least one row. Each link's idQualito is
      // set to the record's id, so every link is stored under the updated station whatever id it
      // carried.
      if (updated > 0) qualitometerDao.setNetworkLinks(q.qualitometer.id, q.networks.map(_.copy(idQualito = q.qualitometer.id)))
      Json.obj("update" -> updated).toString
    })

  def updateQualitometerLinks(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(linksRead).fold(invalid, { case (id, links) => Json.obj("update" -> qualitometerDao.setNetworkLinks(id, links)).toString })

  def updateContact(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerContactReads).fold(invalid, { case (id, contact) =>
      // Reads the stored record and changes only its contact, so every other field keeps its
      // stored value. An unknown id gives {"update":0} instead of a 404.
      Json.obj("update" -> qualitometerDao.get(id).fold(0)(q => qualitometerDao.update(q.copy(contact = contact), user))).toString
    })

  def updateLocalisation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerLocalisationReads).fold(invalid, { case (id, x, y, projection, altitude, townCode) =>
      // This is the same read-then-update as updateContact, applied to the five location fields
      // only.
      Json.obj("update" -> qualitometerDao.get(id).fold(0)(q => qualitometerDao.update(q.copy(x = x, y = y,
        projection = projection, altitude = altitude, townCode = townCode), user))).toString
    })

  def deleteQualitometer(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerIdReads).fold(invalid, id => Json.obj("delete" -> qualitometerDao.delete(id)).toString)

  def deleteQualitometerData(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerIdReads).fold(invalid, id => Json.obj("delete" -> qualitometerDao.deleteData(id)).toString)

  def getAllUniqQualitometerPoints(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    Json.toJson(qualitometerDao.getUniqPoints).toString

  /** The station's points where samples were taken. */
  def getAllPoints(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Unlike getAllQualitometerPoints, which leaves sampled at its default, this asks the DAO for
    // sampled points only.
    message.validate(qualitometerReads).fold(invalid, id => Json.toJson(qualitometerDao.getPoints(Seq(id), sampled = true)).toString)

  def getAllQualitometerPoints(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerReads).fold(invalid, id => Json.toJson(qualitometerDao.getPoints(Seq(id))).toString)

  def getQualitometerPoints(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // A list of station ids gives their points in one call. An empty list is passed to the DAO as
    // it is.
    message.validate(qualitometerPointsReads).fold(invalid, ids => Json.toJson(qualitometerDao.getPoints(ids)).toString)

  def getLocations(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(qualitometerPointsReads).fold(invalid, ids => Json.toJson(qualitometerDao.getLocations(ids)).toString)

  def createQualitometerPoint(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate[QualitometerPoint].fold(invalid, point => Json.obj("insert" -> qualitometerDao.createPoint(point)).toString)

  /** Operations per year ([year, count]) and the analyses of the ten most quantified parameters over the last year of data. */
  def getQualitometerDashboard(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(CommonReadUtil.idReads).fold(invalid, id => qualitometerDao.get(id).map { q =>
      // Operations without a start date are dropped. The rest are counted per calendar year and
      // sorted by year. For example, dates in 2019, 2021 and 2021 give [[2019,1],[2021,2]].
      val operations = qualityDao.getOperations(QualityFilter(Some(Seq(id)))).flatMap(_.dateStart).groupBy(_.getYear)
        .toSeq.sortBy(_._1).map { case (year, dates) => Seq(year, dates.size) }
      // Keeps only the first element of each entry, at most 10, that the quantification query
      // returns.
      val parameters = qualitySpecificDao.getQuantifications(id, None, None, 10).map(_._1)
      // The window starts one year before the station's last data date. With no stats or no end
      // date, start is None and the analysis read has no lower bound.
      val start = qualitySpecificDao.getQualitometerStats(id).flatMap(_.endDate).map(_.minusYears(1))
      val analysis = qualityDao.getAnalysis(QualityFilter(Some(Seq(id)), parameter = Some(parameters), startDate = start))
      // A station without a name is sent with an empty string.
      Json.toJson(QualitoDashboardData(id, q.code, q.name.getOrElse(""), operations, analysis.map(PrettyAnalysisLight.from))).toString
    }.getOrElse(notFound(id)))

  /**
   * Takes the referential's record into the station, for each part whose flag is set: with option 1
   * the record replaces what the station has, otherwise it only completes it.
   */
  def synchronize(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    message.validate(SynchronizeOption.inputRead).fold(invalid, { case (id, option) =>
      // The station is matched in the referential by its code, not its id. An unknown local id is
      // a 404, and a code missing from the referential is a 404 with another message.
      qualitometerDao.get(id).map(q => aqua6boDao.getQualitometer(q.code) match {
        case None => jsonError(s"Station ${q.code} not found in the referential", 404, logUtil)
        case Some(ref) =>
          // Chooses each field. With descriptionOption 1 the referential value wins and the local
          // one only fills gaps; otherwise the reverse. For example, a referential name Some("A")
          // with a local None gives Some("A") either way; when both are set, the referential's is
          // kept only with option 1.
          def pick[A](r: Option[A], s: Option[A]) = if (option.descriptionOption.contains(1)) r.orElse(s) else s.orElse(r)
          // Each part runs only when its flag is Some(true). A missing or false flag counts 0 for
          // that part.
          val description = if (!option.description.contains(true)) 0 else qualitometerDao.update(q.copy(name = pick(ref.name, q.name),
            x = pick(ref.x, q.x), y = pick(ref.y, q.y), projection = pick(ref.projection, q.projection), altitude = pick(ref.altitude, q.altitude),
            townCode = pick(ref.townCode, q.townCode), watershed = pick(ref.watershed, q.watershed), waterMass = pick(ref.waterMass, q.waterMass)), user)
          val networks = if (!option.networks.contains(true)) 0 else {
            val replace = option.networksOption.contains(1)
            val known = qualitometerDao.getNetworkLinks(Some(id)).map(_.idNetwork)
            // With networksOption 1, every referential link is sent and replace is passed on.
            // Otherwise, networks whose code the station already links to are skipped, so only new
            // ones are added.
            qualitometerDao.setNetworkLinks(id, ref.networks.filter(n => replace || !known.contains(n.code))
              .map(n => QualitometerNetworkLinkInput(id, n.code, n.startDate, n.endDate)), replace)
          }
          val points = if (!option.samplePoints.contains(true)) 0 else {
            // With option 1 the station's points are deleted first, and the known codes are read
            // after that. Every referential point is therefore recreated. Otherwise, points whose
            // code already exists are skipped.
            if (option.samplePointsOption.contains(1)) qualitometerDao.deletePoints(id)
            val known = qualitometerDao.getPoints(Seq(id)).flatMap(_.code)
            // New points get no id (None) and take the referential code. The sum counts the rows
            // created.
            ref.samplePoints.filterNot(p => known.contains(p.code))
              .map(p => qualitometerDao.createPoint(QualitometerPoint(id, None, Some(p.code), p.name, p.x, p.y, p.projection))).sum
          }
          // The three counts are added into one update number, so the reply does not show which
          // part changed.
          Json.obj("update" -> (description + networks + points)).toString
      }).getOrElse(notFound(id))
    })
}
