/*
 * Runs hand-written SQL through Anorm on the injected Database: station statistics, ranked
 * parameter quantifications, the light operation list, analyses for control, and the networks of
 * an operation. Every method opens its connection from the Database except getOperationNetworksWC,
 * which uses the caller's. setOperationNetworks runs its delete and its inserts in one transaction
 * so they commit together.
 */
package dao.QualitySpecific

import anorm.SqlParser._
import anorm._
import controllers.control.ControlAnalysisLight
import controllers.operations.OperationListSpecific
import fr.aquasys.daeau.quality.chronicAnalysis.{QualityAnalysis, QualityFilter}
import jakarta.inject.Inject
import play.api.db.Database

import java.sql.Connection

class AnormQualitySpecificDao @Inject()(database: Database) extends QualitySpecificDao {

  /**
   * Dates and number of the station's operations; over its analyses: their number, the last sample
   * dates at status 2 and 3, the counts by qualification 4, 3, 2, 1 and by status 1, 2, 3, 4.
   */
  override def getQualitometerStats(id: Double): Option[QualityDataStats] = database.withConnection { implicit c =>
    // The o subquery aggregates without group by, so it yields one row even for a station with no
    // operation (nb 0). The left joins keep that row when the station has no analyses; the counts
    // are then 0 and the max dates null.
    SQL"""select o.debut, o.fin, o.nb, count(a.numanalyse), max(p.datedebut) filter (where a.statutmesure = '2'),
            max(p.datedebut) filter (where a.statutmesure = '3'), count(*) filter (where a.codequalification = '4'),
            count(*) filter (where a.codequalification = '3'), count(*) filter (where a.codequalification = '2'),
            count(*) filter (where a.codequalification = '1'), count(*) filter (where a.statutmesure = '1'),
            count(*) filter (where a.statutmesure = '2'), count(*) filter (where a.statutmesure = '3'),
            count(*) filter (where a.statutmesure = '4')
          from (select min(datedebut) debut, max(datedebut) fin, count(*) nb from qualitometres_points_operations
                where codequalitometre = $id) o
          left join chroniques_analyses a on a.codequalitometre = $id
          left join prelevements p on p.numprelevement = a.numprelevement
          group by o.debut, o.fin, o.nb""".as(QualityDataStats.parser.singleOpt)
  }

  /**
   * (parameter, quantified analyses (remark 1), analyses) of the station's parameters, the most
   * quantified first, at most nbParameters; an empty or missing selection keeps every parameter.
   */
  override def getQuantifications(id: Double, selectedParams: Option[Seq[String]], excludedParams: Option[Seq[String]],
                                  nbParameters: Int): Seq[(String, Int, Int)] = database.withConnection { implicit c =>
    // An empty or missing selectedParams makes the first test true, and = any over an empty
    // excluded array is false, so nothing is excluded. Rows are sorted by quantified count, then
    // total, then code, so (A,5,9) comes before (B,5,7), which comes before (C,2,20). nbParameters
    // caps the number of rows.
    SQL"""select a.codeparametre, count(*) filter (where a.coderemarque = '1'), count(*)
          from chroniques_analyses a where a.codequalitometre = $id and a.codeparametre is not null
            and (${selectedParams.forall(_.isEmpty)} or a.codeparametre = any(${selectedParams.getOrElse(Nil).toArray[String]}))
            and not a.codeparametre = any(${excludedParams.getOrElse(Nil).toArray[String]})
          group by a.codeparametre order by 2 desc, 3 desc, 1 limit $nbParameters"""
      .as((str(1) ~ int(2) ~ int(3)).map(flatten).*)
  }

  override def getOperationsListSpecific(id: Double): Seq[OperationListSpecific] = database.withConnection { implicit c =>
    // The left join keeps operations without analyses with nbanalyses 0, since it counts analysis
    // codes rather than rows. The newest start date comes first, and ties go to the higher
    // operation code.
    SQL"""select o.codeoperation, o.codequalitometre, o.datedebut, o.codepoint, o.codestatut, o.codequalification,
            count(a.numanalyse) nbanalyses
          from qualitometres_points_operations o left join chroniques_analyses a
            on a.codequalitometre = o.codequalitometre and a.codeoperation = o.codeoperation
          where o.codequalitometre = $id group by o.codequalitometre, o.codeoperation
          order by o.datedebut desc, o.codeoperation desc""".as(OperationListSpecific.parser.*)
  }

  override def getControlAnalysisLight(filter: QualityFilter): Seq[ControlAnalysisLight] = database.withConnection { implicit c =>
    // QualityFilter.where receives the analysis alias a and the column p.datedebut, and returns
    // the condition text and the parameter list bound by .on.
    val (where, params) = QualityFilter.where(filter, "a", "p.datedebut")
    // Ordering by analysis number keeps the result order stable.
    SQL(s"${QualityAnalysis.select} ${QualityAnalysis.from} where $where order by a.numanalyse").on(params: _*)
      .as(ControlAnalysisLight.parser.*)
  }

  /**
   * Opens its own connection and delegates to getOperationNetworksWC.
   */
  override def getOperationNetworks(qualitoId: Double, operationId: Int): Seq[String] =
    database.withConnection(implicit c => getOperationNetworksWC(qualitoId, operationId))

  /**
   * Runs on the caller's implicit connection, so it can take part in the caller's transaction. The
   * codes come back sorted.
   */
  override def getOperationNetworksWC(qualitoId: Double, operationId: Int)(implicit c: Connection): Seq[String] =
    SQL"""select codereseau from qualitometres_operations_reseaux where codequalitometre = $qualitoId
          and codeoperation = $operationId order by codereseau""".as(str(1).*)

  /** Replaces the networks of the operation; returns the number set. */
  override def setOperationNetworks(qualitoId: Double, operationId: Int, networks: Seq[String]): Int =
    // The delete and the inserts share one transaction, so an exception in any insert rolls back
    // the delete as well.
    database.withTransaction { implicit c =>
      SQL"delete from qualitometres_operations_reseaux where codequalitometre = $qualitoId and codeoperation = $operationId"
        .executeUpdate()
      // Returns the sum of inserted rows; an empty list gives 0 and only clears the networks. The
      // insert names no columns, so it relies on the table's column order being station,
      // operation, network.
      networks.map(n => SQL"insert into qualitometres_operations_reseaux values ($qualitoId, $operationId, $n)".executeUpdate()).sum
    }
}
