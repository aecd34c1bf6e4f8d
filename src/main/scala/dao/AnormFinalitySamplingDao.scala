/*
 * Records one link between a sample, a finality and a qualitometer as a new row in
 * prelevements_finalites.
 */
package dao

import anorm._
import dao.itf.FinalitySamplingDao
import jakarta.inject.Inject
import model.FinalitySampling
import play.api.db.Database

class AnormFinalitySamplingDao @Inject()(database: Database) extends FinalitySamplingDao {
  override def insert(finalitySampling: FinalitySampling): Unit = database.withConnection { implicit c =>
    // Values are bound as query parameters; a failing insert throws out of insert.
    SQL"""
        insert into prelevements_finalites(numprelevement, codefinalite, codequalitometre)
          values(${finalitySampling.sampleId}, ${finalitySampling.finality},${finalitySampling.qualitometerId})
        """.execute()
  }

}
