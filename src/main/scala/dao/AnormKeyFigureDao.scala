/*
 * Reads summary figures, each method opening its own connection and returning the single integer
 * from one count query.
 */
package dao

import anorm._
import dao.itf.KeyFigureDao
import jakarta.inject.Inject
import play.api.db.Database

class AnormKeyFigureDao @Inject()(database: Database) extends KeyFigureDao {
  override def getAnalysisCount() = database.withConnection { implicit c =>
    SQL"""select count(*) from chroniques_analyses""".as(SqlParser.scalar[Int].single)
  }

  override def getOperationCount() = database.withConnection { implicit c =>
    SQL"""select count(*) from qualitometres_points_operations""".as(SqlParser.scalar[Int].single)
  }

  override def getParameters() = database.withConnection { implicit c =>
    // Counts distinct parameter codes found in analyses, not analysis rows, so many analyses of
    // one parameter count once.
    SQL"""select count(*) from (select distinct codeparametre from chroniques_analyses) a""".as(SqlParser.scalar[Int].single)
  }

  override def getDenombrement() = database.withConnection { implicit c =>
    SQL"""select count(*) from qualitometres_operations_prelevements""".as(SqlParser.scalar[Int].single)
  }

  override def getCountCampaign() = database.withConnection { implicit c =>
    // typedemande is compared as text, so only rows whose value is exactly the string '2' or '3'
    // are counted.
    SQL"""select count(*) from campagnes where typedemande = '2' or typedemande = '3'""".as(SqlParser.scalar[Int].single)
  }

}
