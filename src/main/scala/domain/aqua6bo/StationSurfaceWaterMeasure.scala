/*
 * Models a surface-water station decoded from JSON, together with its networks and sample points.
 * Each reader is built with Json.WithDefaultValues, so an absent key takes the case-class default
 * instead of failing. For example, a body holding only "code" gives a station with every Option at
 * None and empty networks and samplePoints. Dates are decoded through the imported datetimeFormat.
 */
package domain.aqua6bo

import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

/** A surface-water measuring station as the referential (aqua6bo) returns it, with its networks and sample points. */
case class StationSurfaceWaterMeasure(code: String, name: Option[String] = None, x: Option[Double] = None,
                                      y: Option[Double] = None, projection: Option[Int] = None,
                                      altitude: Option[Double] = None, townCode: Option[String] = None,
                                      watershed: Option[String] = None, waterMass: Option[String] = None,
                                      networks: Seq[StationNetwork] = Nil, samplePoints: Seq[StationSamplePoint] = Nil)

/**
 * A station's membership of a network, with an optional start and end date that are read through
 * the imported datetimeFormat.
 */
case class StationNetwork(code: String, startDate: Option[DateTime] = None, endDate: Option[DateTime] = None)

/**
 * Only code is required; the coordinates stay optional.
 */
case class StationSamplePoint(code: String, name: Option[String] = None, x: Option[Double] = None,
                              y: Option[Double] = None, projection: Option[Int] = None)

object StationSurfaceWaterMeasure {
  /**
   * The two nested readers are declared before the station reader because object vals are
   * initialised in order. If they came later, they would still be null when the station reader
   * macro captures them.
   */
  implicit val networkReads: Reads[StationNetwork] = Json.using[Json.WithDefaultValues].reads[StationNetwork]
  implicit val samplePointReads: Reads[StationSamplePoint] = Json.using[Json.WithDefaultValues].reads[StationSamplePoint]
  implicit val reads: Reads[StationSurfaceWaterMeasure] = Json.using[Json.WithDefaultValues].reads[StationSurfaceWaterMeasure]
}
