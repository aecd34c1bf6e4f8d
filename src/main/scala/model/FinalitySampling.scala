/*
 * Reads one row of sample finalities into a value keyed by sample and station.
 */
package model

import anorm.SqlParser._
import anorm._

/** A finality of a sample (prelevements_finalites). */
case class FinalitySampling(sampleId: Double, finality: String, qualitometerId: Double)

object FinalitySampling {
  val parser: RowParser[FinalitySampling] =
    // All three columns are read as non-Option, so a NULL in any of them makes the row fail to
    // parse.
    get[Double]("numprelevement") ~ get[String]("codefinalite") ~ get[Double]("codequalitometre") map {
      case sampleId ~ finality ~ qualitometerId => FinalitySampling(sampleId, finality, qualitometerId)
    }
}
