// Stand-in for the maker's data library (fr.aquasys.daeau): what every analysis row exposes.
package fr.aquasys.daeau.quality.chronicAnalysis

import org.joda.time.DateTime

trait Analysis {
  def sampleDate: Option[DateTime]
  def analysisDate: Option[DateTime]
  def parameter: Option[String]
  def unit: Option[String]
  def result: Option[Double]
  def remark: Option[String]
  def lq: Option[Double]
  def ld: Option[Double]
  def saturationThreshold: Option[Double]
  def fraction: Option[String]
}
