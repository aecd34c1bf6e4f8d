/*
 * Holds one sampling operation as a flat immutable value in which every field is optional, so an
 * absent value is None rather than null. Identifiers and coded references are typed as Double,
 * except analysisMethod, which is Int. Start and end dates are kept separately from their hours,
 * each as its own Joda DateTime.
 */
package domain.output

import org.joda.time.DateTime

/**
 * Only the last five fields, from producerRef onward, default to None, so a caller can build an
 * instance by giving just the first 38 arguments in order. Case-class equality compares all 43
 * fields, so two records that differ only in majLogin are unequal. copy can change one field, such
 * as copy(status = Some(2.0)), and leave the other 42 as they were.
 */
case class OldOperationWithSample(id: Option[Double],
                                  qualitometer: Option[Double],
                                  dateStart: Option[DateTime],
                                  hourStart: Option[DateTime],
                                  dateEnd: Option[DateTime],
                                  hourEnd: Option[DateTime],
                                  length: Option[Double],
                                  averageWidth: Option[Double],
                                  interpretation: Option[String],
                                  qualification: Option[Double],
                                  status: Option[Double],
                                  comment: Option[String],
                                  principalConservationMode: Option[Double],
                                  secondConservationMode: Option[Double],
                                  wetArea: Option[Double],
                                  particularSituation: Option[Double],
                                  point: Option[Double],
                                  determiner: Option[Double],
                                  producer: Option[Double],
                                  sampler: Option[Double],
                                  support: Option[Double],
                                  biologicalProtocol: Option[Double],
                                  speed: Option[String],
                                  shady: Option[Double],
                                  continue: Option[String],
                                  resultComment: Option[String],
                                  microSampling: Option[String],
                                  seasonality: Option[Double],
                                  localization: Option[String],
                                  producerContact: Option[Double],
                                  samplerContact: Option[Double],
                                  determinerContact: Option[Double],
                                  analysisMethod: Option[Int],
                                  accreditation: Option[String],
                                  bankingAuthorization: Option[String],
                                  campaignCode: Option[Double],
                                  majDate: Option[DateTime],
                                  majLogin: Option[String],
                                  producerRef: Option[String] = None,
                                  laboratoryId: Option[Double] = None,
                                  analysisNumber: Option[String] = None,
                                  refAnalysis: Option[String] = None,
                                  fraction: Option[String] = None
                                 )

/**
 * The companion has no body, but it still gets the compiler-generated apply, so instances are
 * built as OldOperationWithSample(...) without new.
 */
object OldOperationWithSample
