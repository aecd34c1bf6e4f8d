// Stand-in for the maker's data library (fr.aquasys.daeau): the criteria of an analysis search.
package fr.aquasys.daeau.quality.chronicAnalysis

import anorm.JodaParameterMetaData._
import anorm.NamedParameter
import fr.aquasys.utils.DateTimeFormatUtil._
import org.joda.time.DateTime
import play.api.libs.json.{Json, Reads}

case class QualityFilter(qualitometer: Option[Seq[Int]] = None,
                         operation: Option[Seq[Int]] = None,
                         sampleIds: Option[Seq[Int]] = None,
                         parameter: Option[Seq[String]] = None,
                         startDate: Option[DateTime] = None,
                         endDate: Option[DateTime] = None,
                         jobExecutionId: Option[Long] = None,
                         campaign: Option[Int] = None)

object QualityFilter {
  implicit val reads: Reads[QualityFilter] = Json.using[Json.WithDefaultValues].reads[QualityFilter]

  /**
   * The SQL conditions of the defined criteria, on the columns codequalitometre, codeoperation,
   * numprelevement, codeparametre and jobexecutionid of `alias`, on the `date` column, and on the
   * campaign of the operation (codequalitometre, codeoperation) of `alias`.
   */
  def where(filter: QualityFilter, alias: String, date: String): (String, Seq[NamedParameter]) = {
    def in[A](column: String, values: Option[Seq[A]])(implicit p: Seq[A] => NamedParameter) =
      values.map(v => if (v.isEmpty) ("false", None) else (s"$alias.$column in ({$column})", Some(p(v))))
    val conditions: Seq[(String, Option[NamedParameter])] = Seq(
      in("codequalitometre", filter.qualitometer)(NamedParameter("codequalitometre", _)),
      in("codeoperation", filter.operation)(NamedParameter("codeoperation", _)),
      in("numprelevement", filter.sampleIds)(NamedParameter("numprelevement", _)),
      in("codeparametre", filter.parameter)(NamedParameter("codeparametre", _)),
      filter.startDate.map(d => (s"$date >= {startDate}", Some(NamedParameter("startDate", d)))),
      filter.endDate.map(d => (s"$date <= {endDate}", Some(NamedParameter("endDate", d)))),
      filter.jobExecutionId.map(j => (s"$alias.jobexecutionid = {jobExecutionId}", Some(NamedParameter("jobExecutionId", j)))),
      filter.campaign.map(c => (s"""exists (select 1 from qualitometres_points_operations c where c.codecampagne = {campaign}
        and c.codequalitometre = $alias.codequalitometre and c.codeoperation = $alias.codeoperation)""", Some(NamedParameter("campaign", c))))
    ).flatten
    (("true" +: conditions.map(_._1)).mkString(" and "), conditions.flatMap(_._2))
  }
}
