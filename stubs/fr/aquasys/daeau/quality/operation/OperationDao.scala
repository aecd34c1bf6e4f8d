// Stand-in for the maker's data library (fr.aquasys.daeau): writing a station's operations and
// their samplings (samples with their specimens and finalities).
package fr.aquasys.daeau.quality.operation

import _root_.model.{FinalitySampling, Operation, Specimen}
import anorm.JodaParameterMetaData._
import anorm.SqlParser.scalar
import anorm._
import com.google.inject.ImplementedBy
import domain.input.{OperationInput, SampleInput}
import jakarta.inject.Inject
import play.api.db.Database

@ImplementedBy(classOf[AnormOperationDao])
trait OperationDao {
  /** Creates the operation under the next number of its station; returns that number. */
  def create(input: OperationInput, user: String): Double

  def update(operation: Operation, user: String): Int

  def delete(qualitometer: Double, id: Double): Int

  def validate(input: OperationValidationInput, user: String): Int

  /** Creates a sample under the next sample number; returns that number. */
  def createSample(input: SampleInput): Double

  def getSpecimens(qualitometer: Double, operation: Double): Seq[Specimen]

  def getFinalities(qualitometer: Double, operation: Double): Seq[FinalitySampling]

  /** Deletes the samples of the operation with their specimens and finalities. */
  def deleteSamplings(qualitometer: Double, operation: Double): Int
}

class AnormOperationDao @Inject()(database: Database) extends OperationDao {
  override def create(i: OperationInput, user: String): Double = database.withConnection { implicit c =>
    SQL"""insert into qualitometres_points_operations(codequalitometre, codeoperation, datedebut, heuredebut, codepoint,
            datemaj, loginmaj)
          select ${i.qualitometer}, coalesce(max(codeoperation), 0) + 1, ${i.dateStart}, ${i.hourStart}, ${i.point}, now(), $user
          from qualitometres_points_operations where codequalitometre = ${i.qualitometer}
          returning codeoperation""".as(scalar[Double].single)
  }

  override def update(o: Operation, user: String): Int = database.withConnection { implicit c =>
    SQL"""update qualitometres_points_operations set datedebut = ${o.dateStart}, heuredebut = ${o.hourStart},
            datefin = ${o.dateEnd}, heurefin = ${o.hourEnd}, longueur = ${o.length}, largeurmoyenne = ${o.averageWidth},
            interpretation = ${o.interpretation}, codequalification = ${o.qualification}, codestatut = ${o.status},
            commentaire = ${o.comment}, modeconservationprincipal = ${o.principalConservationMode},
            modeconservationsecondaire = ${o.secondConservationMode}, surfacemouillee = ${o.wetArea},
            situationparticuliere = ${o.particularSituation}, codepoint = ${o.point}, codedeterminateur = ${o.determiner},
            codeproducteur = ${o.producer}, codepreleveur = ${o.sampler}, codesupport = ${o.support},
            protocolebiologique = ${o.biologicalProtocol}, vitesse = ${o.speed}, ombrage = ${o.shady}, continu = ${o.continue},
            commentaireresultat = ${o.resultComment}, microprelevement = ${o.microSampling}, saisonnalite = ${o.seasonality},
            localisation = ${o.localization}, contactproducteur = ${o.producerContact}, contactpreleveur = ${o.samplerContact},
            contactdeterminateur = ${o.determinerContact}, methodeanalyse = ${o.analysisMethod},
            accreditation = ${o.accreditation}, autorisationbancarisation = ${o.bankingAuthorization},
            codecampagne = ${o.campaignCode}, datemaj = now(), loginmaj = $user
          where codequalitometre = ${o.qualitometer} and codeoperation = ${o.id}""".executeUpdate()
  }

  override def delete(qualitometer: Double, id: Double): Int = database.withConnection { implicit c =>
    SQL"delete from qualitometres_points_operations where codequalitometre = $qualitometer and codeoperation = $id"
      .executeUpdate()
  }

  override def validate(i: OperationValidationInput, user: String): Int = database.withConnection { implicit c =>
    SQL"""update qualitometres_points_operations set codestatut = coalesce(${i.status}, codestatut),
            codequalification = coalesce(${i.qualification}, codequalification), datemaj = now(), loginmaj = $user
          where codequalitometre = ${i.qualitometer} and codeoperation in (${i.operations})""".executeUpdate()
  }

  override def createSample(i: SampleInput): Double = database.withConnection { implicit c =>
    SQL"""insert into prelevements(numprelevement, codequalitometre, codeoperation, datedebut, heuredebut)
          select coalesce(max(numprelevement), 0) + 1, ${i.qualitometer}, ${i.operation}, ${i.startDate}, ${i.startHour}
          from prelevements returning numprelevement""".as(scalar[Double].single)
  }

  override def getSpecimens(q: Double, op: Double): Seq[Specimen] = database.withConnection { implicit c =>
    SQL"""select e.* from prelevements_echantillons e join prelevements p on p.numprelevement = e.numprelevement
          where p.codequalitometre = $q and p.codeoperation = $op order by e.numprelevement, e.numechantillon"""
      .as(Specimen.parser.*)
  }

  override def getFinalities(q: Double, op: Double): Seq[FinalitySampling] = database.withConnection { implicit c =>
    SQL"""select f.* from prelevements_finalites f join prelevements p on p.numprelevement = f.numprelevement
          where p.codequalitometre = $q and p.codeoperation = $op order by f.numprelevement, f.codefinalite"""
      .as(FinalitySampling.parser.*)
  }

  override def deleteSamplings(q: Double, op: Double): Int = database.withTransaction { implicit c =>
    Seq("prelevements_finalites", "prelevements_echantillons").foreach(table => SQL"""delete from #$table where numprelevement
      in (select numprelevement from prelevements where codequalitometre = $q and codeoperation = $op)""".executeUpdate())
    SQL"delete from prelevements where codequalitometre = $q and codeoperation = $op".executeUpdate()
  }
}
