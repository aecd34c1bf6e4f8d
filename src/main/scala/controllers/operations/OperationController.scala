/*
 * Serves message requests on a station's operations. It reads, creates, updates, validates and
 * deletes them, lists a campaign's operations on the stations a user may see, and reads or
 * replaces the samples (with their specimens and finalities) and the networks of one operation.
 * Every handler validates its body through handle, which returns a jsonError string on failure and
 * the handler's JSON string otherwise. Replies that report changes put the value under update,
 * insert/id or delete. Replacing samplings or networks validates the nested data before deleting
 * the existing rows and writing the new ones.
 */
package controllers.operations

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import dao.QualitySpecific.QualitySpecificDao
import dao.itf.{FinalitySamplingDao, SpecimenDao}
import domain.input.{OperationInput, SampleInput}
import domain.output.OldOperationWithSample
import fr.aquasys.daeau.campaign.domain.input.CampaignInput.idAndUserRead
import fr.aquasys.daeau.quality.QualityDao
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.operation.{OperationDao, OperationValidationInput}
import fr.aquasys.daeau.user.itf.UserStationDao
import fr.aquasys.rabbitmq.util.ErrorUtil.jsonError
import fr.aquasys.rabbitmq.util.LogUtil
import fr.aquasys.utils.CommonReadUtil.{getAllowedQualitometerIds, idReads}
import fr.aquasys.utils.DateTimeFormatUtil._
import jakarta.inject.{Inject, Singleton}
import model.{FinalitySampling, Operation, Sample, Specimen}
import org.joda.time.DateTime
import play.api.libs.functional.syntax._
import play.api.libs.json._

/**
 * A station's operations, their samplings (samples with their specimens and finalities) and their
 * networks. A body that does not validate is answered {"error":400}.
 */
@Singleton
class OperationController @Inject()(implicit logUtil: LogUtil, qualityDao: QualityDao, operationDao: OperationDao,
                                    qualitySpecificDao: QualitySpecificDao, specimenDao: SpecimenDao,
                                    finalitySamplingDao: FinalitySamplingDao, userStationDao: UserStationDao) {

  /**
   * Reads the (station, operation) pair that getOperation uses.
   */
  val operationReads: Reads[(Int, Int)] = Operation.operationReads
  val operationUpdateReads: Reads[Operation] = Operation.format
  /**
   * Reads the station code and the operation codes for which getOperationFilesWithRefs returns
   * operations and sample references.
   */
  val idStationAndIdsOpe: Reads[(Int, Seq[Int])] =
    ((JsPath \ "idStation").read[Int] and (JsPath \ "idsOperation").read[Seq[Int]]).tupled
  /**
   * Same Reads as operationReads; it gives (station, operation) to getSamplings and
   * getOperationNetworks.
   */
  val samplingsRead: Reads[(Int, Int)] = Operation.operationReads
  /** (qualitometerId, operationId, data): data holds the samplings, or the network codes. */
  val samplingsUpdateRead: Reads[(Int, Int, JsValue)] =
    ((JsPath \ "qualitometerId").read[Int] and (JsPath \ "operationId").read[Int] and (JsPath \ "data").read[JsValue]).tupled
  /** A sampling: (startDate, startHour, specimens, finality codes). */
  private val samplingRead: Reads[(DateTime, Option[DateTime], Seq[Specimen], Seq[String])] =
    ((JsPath \ "startDate").read[DateTime] and (JsPath \ "startHour").readNullable[DateTime] and
      (JsPath \ "specimens").readWithDefault(Seq.empty[Specimen]) and (JsPath \ "finalities").readWithDefault(Seq.empty[String])).tupled

  /**
   * Lets Json.toJson in getOperationFilesWithRefs write OldOperationWithSample.
   */
  private implicit val oldOperationFormat: Format[OldOperationWithSample] = Jsonx.formatCaseClass[OldOperationWithSample]

  /**
   * Every handler goes through here. A body that fails reads becomes a jsonError naming the action
   * and listing the validation errors; otherwise answer builds the reply.
   */
  private def handle[A](message: JsValue, reads: Reads[A], action: String)(answer: A => String): String =
    message.validate[A](reads).fold(error => jsonError(s"Error validate Json to $action :\n${JsError.toJson(error)}"), answer)

  def getOperation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Filters on one station and one operation code and returns the first match, or {"error":404}
    // when there is none.
    handle(message, operationReads, "get operation") { case (qualitometer, id) =>
      qualityDao.getOperations(QualityFilter(Some(Seq(qualitometer)), Some(Seq(id)))).headOption
        .map(Json.toJson(_).toString()).getOrElse(Json.obj("error" -> 404).toString())
    }

  def getOperations(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // Returns every operation of the station read by idReads, or an empty array when it has none.
    handle(message, idReads, "get operations")(id => Json.toJson(qualityDao.getOperations(QualityFilter(Some(Seq(id))))).toString())

  def updateOperation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The update field of the reply holds whatever operationDao.update returns.
    handle(message, operationUpdateReads, "update operation")(operation =>
      Json.obj("update" -> operationDao.update(operation, user)).toString())

  def operationsValidation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, OperationValidationInput.reads, "validate operations")(input =>
      Json.obj("update" -> operationDao.validate(input, user)).toString())

  /** Creates an operation from its date, hour and point. */
  def create(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // insert is a constant 1, and id is the code returned by operationDao.create.
    handle(message, OperationInput.reads, "create operation")(input =>
      Json.obj("insert" -> 1, "id" -> operationDao.create(input, user)).toString())

  def getOperationsListSpecific(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, idReads, "get operations list")(id => Json.toJson(qualitySpecificDao.getOperationsListSpecific(id)).toString())

  /** The operations with the references of their sample. */
  def getOperationFilesWithRefs(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // One filter serves both queries, so the samples and the operations cover the same station and
    // operation codes.
    handle(message, idStationAndIdsOpe, "get operation files") { case (station, ids) =>
      val filter = QualityFilter(Some(Seq(station)), Some(ids))
      val samples = qualityDao.getSamples(filter)
      // Each operation takes the first sample whose operation is its code; when there is none, its
      // five sample fields are empty.
      Json.toJson(qualityDao.getOperations(filter).map(o => withSample(o, samples.find(_.operation.contains(o.id))))).toString()
    }

  /**
   * Copies the operation field by field into OldOperationWithSample and adds the sample's producer
   * reference, laboratory id, analysis number, reference analysis and fraction.
   */
  private def withSample(o: Operation, s: Option[Sample]) =
    OldOperationWithSample(Some(o.id), Some(o.qualitometer), o.dateStart, o.hourStart, o.dateEnd, o.hourEnd, o.length,
      o.averageWidth, o.interpretation, o.qualification, o.status, o.comment, o.principalConservationMode,
      o.secondConservationMode, o.wetArea, o.particularSituation, o.point, o.determiner, o.producer, o.sampler, o.support,
      o.biologicalProtocol, o.speed, o.shady, o.continue, o.resultComment, o.microSampling, o.seasonality, o.localization,
      o.producerContact, o.samplerContact, o.determinerContact, o.analysisMethod, o.accreditation, o.bankingAuthorization,
      o.campaignCode, o.majDate, o.majLogin, s.flatMap(_.producerRef), s.flatMap(_.laboratoryId),
      s.flatMap(_.analysisNumber), s.flatMap(_.refAnalysis), s.flatMap(_.fraction))

  def deleteOperation(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The whole operation is read, but only its station and code select the row to delete.
    handle(message, operationUpdateReads, "delete operation")(operation =>
      Json.obj("delete" -> operationDao.delete(operation.qualitometer, operation.id)).toString())

  /** The operations of the campaign on the stations the user may see. */
  def getOperationsByCampaign(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    // The login checked for visibility is the one in the body, not the user argument.
    handle(message, idAndUserRead, "get campaign operations") { case (campaign, login) =>
      val operations = qualityDao.getOperations(QualityFilter(campaign = Some(campaign)))
      // Visibility is checked once over the distinct stations, and operations on other stations
      // are dropped.
      val allowed = getAllowedQualitometerIds(login, operations.map(_.qualitometer).distinct, module, userStationDao)
      Json.toJson(operations.filter(o => allowed.contains(o.qualitometer))).toString()
    }

  /** The samples of the operation, each with its specimens and finality codes. */
  def getSamplings(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, samplingsRead, "get samplings") { case (qualitometer, operation) =>
      // Specimens and finalities are loaded once for the whole operation, then split per sample by
      // sampleId.
      val specimens = operationDao.getSpecimens(qualitometer, operation)
      val finalities = operationDao.getFinalities(qualitometer, operation)
      // Each sample's JSON object gets a specimens array and an array of finality codes; a sample
      // with neither gets two empty arrays.
      Json.toJson(qualityDao.getSamples(QualityFilter(Some(Seq(qualitometer)), Some(Seq(operation)))).map(s =>
        Json.toJson(s).as[JsObject] ++ Json.obj("specimens" -> specimens.filter(_.sampleId == s.id),
          "finalities" -> finalities.filter(_.sampleId == s.id).map(_.finality)))).toString()
    }

  /** Replaces the samples of the operation, with their specimens and finalities, by those of data. */
  def updateSamplings(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, samplingsUpdateRead, "update samplings") { case (qualitometer, operation, data) =>
      // data is validated completely before anything is written, so one bad sampling rejects the
      // request and leaves the existing samples in place.
      handle(data, Reads.seq(samplingRead), "update samplings") { samplings =>
        // Existing samplings are removed first, so the body replaces them rather than merging with
        // them.
        operationDao.deleteSamplings(qualitometer, operation)
        samplings.foreach { case (startDate, startHour, specimens, finalities) =>
          // Each sampling creates a sample, and the generated id links its specimens and
          // finalities to it.
          val sampleId = operationDao.createSample(SampleInput(qualitometer, startDate, startHour, operation))
          // Specimens from the body are rebound to the new sample and to this station, whatever
          // ids they carried.
          specimens.foreach(specimen => specimenDao.insert(specimen.copy(sampleId = sampleId, qualitometerId = qualitometer)))
          finalities.foreach(finality => finalitySamplingDao.insert(FinalitySampling(sampleId, finality, qualitometer)))
        }
        // Counts samplings, not specimens: two samplings holding three specimens give
        // {"update":2}.
        Json.obj("update" -> samplings.size).toString()
      }
    }

  def getOperationNetworks(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, samplingsRead, "get operation networks") { case (qualitometer, operation) =>
      Json.toJson(qualitySpecificDao.getOperationNetworks(qualitometer, operation)).toString()
    }

  /** Replaces the networks of the operation by the codes of data. */
  def updateOperationNetworks(message: JsValue, headers: Map[String, Any], module: String, user: String): String =
    handle(message, samplingsUpdateRead, "update operation networks") { case (qualitometer, operation, data) =>
      // data must be a JSON array of strings; the reply counts the networks inserted.
      handle(data, Reads.seq[String], "update operation networks")(networks =>
        Json.obj("update" -> qualitySpecificDao.setOperationNetworks(qualitometer, operation, networks)).toString())
    }
}
