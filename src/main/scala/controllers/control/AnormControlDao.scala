/*
 * Writes and reads control rows through Anorm on the injected Play database. It updates or deletes
 * analyses in chroniques_analyses, appends numbered technical events to evenements_qualito, and
 * adds or queries report rows in cms. Each method opens its own connection through withConnection,
 * so the calls share no state and need no order.
 */
package controllers.control

import controllers.integrationOverview.ControledAnalysis
import jakarta.inject.Inject
import anorm._
import anorm.SqlParser._
import play.api.db.Database

class AnormControlDao @Inject()(
                                 database: Database
                               ) extends ControlDao {

  /**
   * Builds a comma-joined SET list only from the options that are present; status 2 with
   * qualification 5 gives statutmesure = '2',codequalification = '5'. With both absent no query
   * runs and 0 is returned as the row count.
   */
  override def updateAnalysis(analysis: ControledAnalysis, qualification: Option[Int], status: Option[Int]): Int = {
    val req = List(
      status.map(s => s"statutmesure = '$s'"),
      qualification.map(s => s"codequalification = '$s'"),
    ).flatten.mkString(",")
    if (req.isEmpty) 0 else database.withConnection { implicit c =>
      // `#$` splices the SET clause as raw SQL instead of binding it
      SQL"""
                update chroniques_analyses set
                    #${req}
                where numanalyse=${analysis.id}
            """.executeUpdate()
    }
  }

  override def createTechnicalEvent(stationId: Double, comment: String, user: String, jobExecutionId: Long): Unit = {
    database.withConnection { implicit c =>
      // The next event number is the station's highest numero plus one, so a station with no
      // events gets 1; the read and the insert run on the same connection.
      val number = SQL"select coalesce(max(numero),0) from evenements_qualito where codequalitometre=$stationId".as(scalar[Double].single) + 1
      SQL"""
                insert into evenements_qualito (
                    codequalitometre,
                    numero,
                    dateevenement,
                    heureevenement,
                    commentaires,
                    type,
                    datemaj,
                    loginmaj,
                    jobexecutionid
                ) values (
                    ${stationId},
                    ${number},
                    now(),
                    now(),
                    ${comment},
                    'T',
                    now(),
                    ${user},
                    ${jobExecutionId}
                )""".executeUpdate()
    }
  }

  /**
   * Returns the whole days since the newest cms row whose title starts with this job execution's
   * automatic-control report title.
   */
  override def getLastCMSDelay(jobExecutionId : Long): Option[Int] = {
    database.withConnection { implicit c =>
      SQL"""
                select extract(day from (now() - max(datedebut)))::int
                from cms
                where titre like ${s"Rapport de contrôle automatique des analyses (Traitement d'exécution n° $jobExecutionId)%"}
            """.as(scalar[Int].singleOpt)
    }
  }

  override def deleteAnalysis(ids: Seq[Long]): Int =
    // Anorm expands the sequence into the in list; with no ids the list would be empty, so 0 is
    // returned without running a query.
    if (ids.isEmpty) 0 else database.withConnection { implicit c =>
      SQL"delete from chroniques_analyses where numanalyse in ($ids)".executeUpdate()
    }

  /**
   * Returns the inserted row count; a None category or status is stored as null.
   */
  override def createCMS(title: String, comment: String, category: Option[Int], status: Option[Int], user: String): Int =
    database.withConnection { implicit c =>
      SQL"""insert into cms (titre, commentaire, datedebut, idcategorie, statut, datemaj, loginmaj)
            values ($title, $comment, now(), $category, $status, now(), $user)""".executeUpdate()
    }
}
