/*
 * Inserts a specimen into prelevements_echantillons, numbering it one past the highest number
 * already used for the same sample, and returns that number.
 */
package dao

import anorm._
import dao.itf.SpecimenDao
import jakarta.inject.Inject
import model.Specimen
import play.api.db.Database

class AnormSpecimenDao @Inject()(database: Database) extends SpecimenDao {

  override def insert(specimen: Specimen): Option[Double] = {
    database.withConnection { implicit c =>
      // next specimen number within the sample
      val sql = SQL("select coalesce(max(numechantillon),0) from prelevements_echantillons where numprelevement={sample}")
      // Example: with specimens 1 and 4 in sample 12, max gives 4 and the new number is 5; with no
      // specimens, coalesce gives 0 and the first is 1.
      val id = sql.on(Symbol("sample") -> specimen.sampleId).as(SqlParser.scalar[Int].single) + 1
      SQL"""
            insert into prelevements_echantillons(numechantillon, numprelevement, datedebut, heuredebut, reference,
                                                   comment, preservationMethod, qualitometerId)
             values (${id}, ${specimen.sampleId}, ${specimen.startDate.toDate}, ${specimen.startHour.toDate}, ${specimen.reference},
                    ${specimen.comment}, ${specimen.preservationMethod}, ${specimen.qualitometerId})
            """.execute()
      // Some is returned whenever the insert returns normally; a failing query throws instead of
      // yielding None.
      Some(id.toDouble)
    }
  }
}
