/*
 * Builds the routing table for the quality RPC service. The class extends RPC2, and its one
 * override, initRPC2, returns four things: the injected Configuration, the QUALITY_RPC name, the
 * RoutingStore.RPC_EXCHANGE exchange, and a long sequence of routes. Each route pairs a routing
 * constant from QualityRouting with a method on one of the injected controllers. The class holds
 * no state of its own beyond those constructor-injected collaborators. Readers used without a
 * prefix, such as superpositionRead, readCreate or idRead, come from the wildcard and named
 * imports above, so removing an import can make one of these table entries stop compiling.
 */
package controllers

import controllers.analysis.AnalysisController
import domain.input.ParameterInput
import controllers.analysis.output.IndicatorResultOutput.indicatorResultsInputRead
import controllers.calculate.{CalculateParameterController, CalculateTaxonController}
import controllers.control.ControlController
import controllers.hydrobio.{OperationCoverController, OperationSampleController}
import controllers.integrationOverview.new_.IntegrationOverviewCriterias
import controllers.integrationOverview.{AnalyseConformityInput, ControlParameters, IntegrationOverviewController}
import controllers.operations.OperationController
import domain.Superposition._
import domain.input.ConformityFilter.conformityFilterFormat
import domain.input.SuperpositionInput.superpositionInputFormat
import domain.input.{SelectionUpdateInput, SynchronizeOption}
import fr.aquasys.daeau.campaign.domain.input.CampaignInput.idAndUserRead
import fr.aquasys.daeau.quality.chronicAnalysis.QualityFilter
import fr.aquasys.daeau.quality.domain.{QualitometerWithLinks, Station}
import fr.aquasys.daeau.quality.domain.input.EnvironmentalConditionInput._
import fr.aquasys.daeau.quality.domain.input.FilterUserListInput.filterUserListInputReads
import fr.aquasys.daeau.quality.domain.input.QualitometerListJobFilter
import fr.aquasys.daeau.quality.domain.input.{SearchIndicesInput, SearchStateInput, SearchTaxonsInput}
import fr.aquasys.daeau.quality.domain.output.QualitometerListOutput.readCode
import fr.aquasys.daeau.quality.model.QualitometerState.installationFormat
import fr.aquasys.daeau.quality.model.SavedResearch
import fr.aquasys.daeau.quality.model.hydrobio.{OperationCover, OperationSample}
import fr.aquasys.daeau.quality.operation.OperationValidationInput
import fr.aquasys.daeau.quality.threshold.{ParameterThreshold, Threshold, ThresholdUpdateInput}
import fr.aquasys.daeau.station.links.contributor.QualitometerProducers.qualitometerProducersReads
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import fr.aquasys.rabbitmq.api.{AquaparcOptions, RPC2, RoutingStore}
import fr.aquasys.utils.CommonReadUtil
import jakarta.inject.{Inject, Singleton}
import fr.aquasys.daeau.quality.model.Indice
import model.Operation.operationReads
import model.Sample._
import model.SelectionParameter.codeRead
import observatoryFollow.ObservatoryFollowController
import play.api.Configuration
import play.api.libs.json.JsValue
/**
 * Singleton service that answers the quality RPC routes by handing each incoming message to one of
 * the injected controllers. The implicit modifier covers the whole constructor list, so every
 * controller and the Configuration is an implicit value anywhere in this class body.
 */
@Singleton
class QualityController @Inject()(implicit operationController: OperationController,
                                  sampleController: SampleController,
                                  campaignController: CampaignController,
                                  analysisController: AnalysisController,
                                  keyFiguresController: KeyFiguresController,
                                  superpositionController: SuperpositionController,
                                  thresholdController: ThresholdController,
                                  selectionController: SelectionController,
                                  indicesController: IndicesController,
                                  qualityStateController: QualityStateController,
                                  qualitometerController: QualitometerController,
                                  integrationOverviewController: IntegrationOverviewController,
                                  qualitometerListController: QualitometerListController,
                                  qualitySituationController: QualitySituationController,
                                  observatoryFollowController: ObservatoryFollowController,
                                  operationEnvironmentalConditionController: OperationEnvironmentalConditionController,
                                  hydrobioController: HydrobioController,
                                  operationSampleController: OperationSampleController,
                                  operationCoverController: OperationCoverController,
                                  taxonsController: TaxonsController,
                                  calculateParameterController: CalculateParameterController,
                                  calculateTaxonController: CalculateTaxonController,
                                  controlController: ControlController,
                                  savedResearchController: SavedResearchController,
                                  stepMoleculeSigniController: STEPMoleculeSigniController,
                                  configuration: Configuration) extends RPC2 {

  /**
   * Each entry is a four-part tuple. The first part is a controller method turned into a function
   * value by the trailing underscore, so it must accept exactly (JsValue, Map[String, Any],
   * String, String) and return String, or the table will not compile. The second part is the
   * routing key. The third part is either None or the runtime class of a reads value or companion
   * object. The fourth part is None in every entry. Several routes share one class:
   * operationUpdateReads serves update, create and delete, and QualityFilter serves about fifteen
   * routes. The class therefore does not tell routes apart; only the key does. For example,
   * OPERATION_CREATE and OPERATION_DELETE both carry operationUpdateReads but reach different
   * handlers.
   */
  override def initRPC2(): (Configuration, String, String, Seq[((JsValue, Map[String, Any], String, String) => String, String, Option[Class[_]], Option[AquaparcOptions])]) =
    (configuration, QUALITY_RPC, RoutingStore.RPC_EXCHANGE, Seq(

      (campaignController.getQualitometerCampaigns _, QUALITOMETER_CAMPAIGN_ALL_READ, None, None),
      (campaignController.getQualitometerCampaignsByStation _, QUALITOMETER_CAMPAIGN_READ, Some(domain.Campaign.qualitometerCampaignsReads.getClass), None),

      (operationController.getOperation _, STATION_OPERATION_READ, Some(operationController.operationReads.getClass), None),
      (operationController.getOperations _, STATION_QUALITOMETER_OPERATION_ALL_READ, Some(CommonReadUtil.idReads.getClass), None),
      (operationController.updateOperation _, STATION_QUALITOMETER_OPERATION_UPDATE, Some(operationController.operationUpdateReads.getClass), None),
      (operationController.operationsValidation _, STATION_QUALITOMETER_OPERATION_VALIDATION_UPDATE, Some(OperationValidationInput.reads.getClass), None),
      (operationController.create _, OPERATION_CREATE, Some(operationController.operationUpdateReads.getClass), None),
      (operationController.getOperationsListSpecific _, OPERATION_LIST_SPECIFIC, Some(CommonReadUtil.idReads.getClass), None),
      (operationController.getOperationFilesWithRefs _, OPERATION_FILES_REF, Some(operationController.idStationAndIdsOpe.getClass), None),
      (operationController.deleteOperation _, OPERATION_DELETE, Some(operationController.operationUpdateReads.getClass), None),
      (operationController.getOperationsByCampaign _, QUALITOMETER_OPERATION_BY_CAMPAIGN_ALL_READ, Some(idAndUserRead.getClass), None),
      (operationController.getSamplings _, OPERATION_SAMPLING_READ, Some(operationController.samplingsRead.getClass), None),
      (operationController.updateSamplings _, OPERATION_SAMPLING_UPDATE, Some(operationController.samplingsUpdateRead.getClass), None),
      (operationController.getOperationNetworks _, STATION_QUALITOMETER_OPERATION_NETWORKS_READ, Some(operationController.samplingsRead.getClass), None),
      (operationController.updateOperationNetworks _, STATION_QUALITOMETER_OPERATION_NETWORKS_UPDATE, Some(operationController.samplingsUpdateRead.getClass), None),

      // Analysis
      (analysisController.qualityResearch _, SEARCH_ANALYSIS, Some(QualityFilter.getClass), None),
      (qualitySituationController.getQualitometerSituation _, QUALITY_SITUATION, Some(qualitySituationController.situationRead.getClass), None),
      (observatoryFollowController.observatoryFollow _, QUALITY_OBSERVATORY_FOLLOW, Some(observatoryFollowController.idsUserRead.getClass), None),
      (indicesController.qualityIndicesResearch _, SEARCH_INDICES, Some(SearchIndicesInput.getClass), None),
      (indicesController.getLastYearIndices _, LAST_YEAR_INDICES, Some(QualityFilter.getClass), None),
      (indicesController.getLastIndices _, LAST_INDICES, Some(QualityFilter.getClass), None),
      (indicesController.getIndices _, OPERATION_INDICES_READ, Some(Indice.idReads.getClass), None),
      (calculateParameterController.calculateOperationParameters _, QUALITY_PARAMETER_CALCULATE, Some(calculateParameterController.operationsRead.getClass), None),
      (indicesController.updateIndices _, OPERATION_INDICES_UPDATE, Some(Indice.indicesReads.getClass), None),
      (indicesController.createIndices _, OPERATION_INDICES_CREATE, Some(Indice.indicesReads.getClass), None),
      (indicesController.deleteIndices _, OPERATION_INDICES_DELETE, Some(Indice.indicesReads.getClass), None),
      (taxonsController.qualityTaxonsResearch _, SEARCH_TAXONS, Some(SearchTaxonsInput.getClass), None),
      (calculateTaxonController.calculateTaxons _, QUALITY_TAXON_CALCULATE, Some(calculateTaxonController.operationsRead.getClass), None),
      (analysisController.getStationsByParameterDetection _, STATION_QUALITOMETER_BY_PARAMETER, Some(ParameterInput.getClass), None),
      (analysisController.getQualityIndicatorsResults _, STATION_QUALITY_INDICATORS_RESULTS, Some(indicatorResultsInputRead.getClass), None),
      (analysisController.create _, ANALYSIS_CREATE, Some(analysisController.analysisRead.getClass), None),
      (analysisController.createList _, ANALYSIS_LIST_CREATE, Some(analysisController.createListRead.getClass), None),
      (analysisController.update _, ANALYSIS_UPDATE, Some(analysisController.analysisRead.getClass), None),
      (analysisController.getAllYear _, QUALITY_ALL_YEAR, Some(QualityFilter.getClass), None),
      (analysisController.getAllSupport _, QUALITY_ALL_SUPPORT, Some(QualityFilter.getClass), None),
      (analysisController.getAllProducer _, QUALITY_ALL_PRODUCER, Some(QualityFilter.getClass), None),
      (analysisController.getAllParameter _, QUALITY_ALL_PARAMETER, Some(QualityFilter.getClass), None),
      (analysisController.getAllFraction _, QUALITY_ALL_FRACTION, Some(QualityFilter.getClass), None),
      (analysisController.getAllUnit _, QUALITY_ALL_UNIT, Some(QualityFilter.getClass), None),
      (analysisController.getAllMethod _, QUALITY_ALL_METHOD, Some(QualityFilter.getClass), None),
      (indicesController.getAllIndice _, QUALITY_ALL_INDICE, Some(QualityFilter.getClass), None),
      (taxonsController.getAllTaxon _, QUALITY_ALL_TAXON, Some(QualityFilter.getClass), None),
      (analysisController.delete _, QUALITOMETER_OPERATION_ANALYSIS_DELETE, Some(analysisController.analysisRead.getClass), None),
      (sampleController.getSample _, QUALITOMETER_SAMPLE_READ, Some(sampleController.sampleReads.getClass), None),
      (sampleController.getSampleByOperationId _, QUALITOMETER_SAMPLE_BY_OPERATION_ID_READ, Some(sampleController.sampleReadsByOperation.getClass), None),

      // Key figures
      (keyFiguresController.getKeyFigures _, QUALITY_KEYFIGURES, None, None),

      // Structure
      (superpositionController.getSuperpositions _, QUALITOMETER_SUPERPOSITION_BY_USER_ALL_READ, Some(superpositionUserRead.getClass), None),
      (superpositionController.getSuperposition _, QUALITOMETER_SUPERPOSITION_READ, Some(superpositionRead.getClass), None),
      (superpositionController.createSuperposition _, QUALITOMETER_SUPERPOSITION_CREATE, Some(superpositionInputFormat.getClass), None),
      (superpositionController.updateSuperposition _, QUALITOMETER_SUPERPOSITION_UPDATE, Some(superpositionInputRead.getClass), None),
      (superpositionController.deleteSuperposition _, QUALITOMETER_SUPERPOSITION_DELETE, Some(superpositionRead.getClass), None),
      (selectionController.getSelections _, SELECTION_ALL_READ, Some(selectionController.typeAndUserRead.getClass), None),
      (selectionController.getSelectionParameter _, SELECTION_PARAMETER_ALL_READ, Some(codeRead.getClass), None),
      (selectionController.updateSelections _, SELECTION_UPDATE, Some(SelectionUpdateInput.inputReads.getClass), None),
      (thresholdController.get _, THRESHOLD_READ, Some(ParameterThreshold.thresholdIdTypeRead.getClass), None),
      (thresholdController.getThreshold _, THRESHOLD_ALL_READ, Some(CommonReadUtil.userReads.getClass), None),
      (thresholdController.updateThreshold _, THRESHOLD_UPDATE, Some(Threshold.getClass), None),
      (thresholdController.getParameterThreshold _, THRESHOLD_QUALITY_READ, Some(ParameterThreshold.thresholdIdTypeRead.getClass), None),
      (thresholdController.updateThresholds _, THRESHOLD_QUALITY_ALL_UPDATE, Some(ThresholdUpdateInput.inputReads.getClass), None),

      //State
      (qualityStateController.getQualitometerStates _, QUALITOMETER_STATES_READ, Some(CommonReadUtil.idReads.getClass), None),
      (qualityStateController.updateQualitometerAllStates _, QUALITOMETER_STATES_ALL_UPDATE, Some(qualityStateController.updateReads.getClass), None),
      (qualityStateController.searchQualitometerStates _, SEARCH_STATES, Some(SearchStateInput.format.getClass), None),
      (qualityStateController.getAllQualityStates _, QUALITY_STATES_ALL_READ, None, None),
      (qualityStateController.updateQualitometerState _, QUALITOMETER_STATES_UPDATE, Some(installationFormat.getClass), None),
      (qualityStateController.createQualitometerState _, QUALITOMETER_STATES_CREATE, Some(installationFormat.getClass), None),
      (qualityStateController.deleteQualitometerState _, QUALITOMETER_STATES_DELETE, Some(qualityStateController.deleteReads.getClass), None),

      // Station
      (qualitometerController.getQualitometer _, QUALITOMETER_READ, Some(Station.getClass), None),
      (qualitometerController.getQualitometerByUserlist _, QUALITOMETER_USERLIST, Some(filterUserListInputReads.getClass), None),
      (qualitometerController.getAllQualitometers _, QUALITOMETER_ALL_READ, Some(qualitometerController.qualitometerParamsUserReads.getClass), None),
      (qualitometerController.getListSpecific _, QUALITOMETER_LIST_SPECIFIC_READ, Some(CommonReadUtil.userModuleReads.getClass), None),
      (qualitometerController.getAllQualitometerCodes _, QUALITOMETER_CODES_ALL_READ, None, None),
      (qualitometerController.getQualitometerTypes _, QUALITOMETER_TYPES_READ, None, None),
      (qualitometerController.getQualitometerWithId _, QUALITOMETER_ID_READ, Some(qualitometerController.qualitometerIdUserReads.getClass), None),
      (qualitometerController.createQualitometer _, QUALITOMETER_CREATE, Some(QualitometerWithLinks.getClass), None),
      (qualitometerController.updateQualitometer _, QUALITOMETER_UPDATE, Some(QualitometerWithLinks.getClass), None),
      (qualitometerController.updateQualitometerLinks _, QUALITOMETER_LINKS_UPDATE, Some(qualitometerController.linksRead.getClass), None),
      (qualitometerController.deleteQualitometer _, QUALITOMETER_DELETE, Some(qualitometerController.qualitometerIdReads.getClass), None),
      (qualitometerController.deleteQualitometerData _, QUALITOMETER_DATA_DELETE, Some(qualitometerController.qualitometerIdReads.getClass), None),
      (qualitometerController.getQualitometerWatermass _, QUALITOMETER_WATERMASS_READ, Some(qualitometerController.qualitometerReads.getClass), None),
      (qualitometerController.getAllUniqQualitometerPoints _, QUALITOMETER_UNIQ_POINT_ALL_READ, None, None),
      (qualitometerController.getAllPoints _, SAMPLE_POINT_ALL_READ, Some(qualitometerController.qualitometerReads.getClass), None),
      (qualitometerController.getAllQualitometerPoints _, QUALITOMETER_POINT_ALL_READ, Some(qualitometerController.qualitometerReads.getClass), None),
      (qualitometerController.getQualitometerPoints _, QUALITOMETER_POINT_READ, Some(qualitometerController.qualitometerPointsReads.getClass), None),
      (qualitometerController.createQualitometerPoint _, QUALITOMETER_POINT_CREATE, Some(fr.aquasys.daeau.quality.model.QualitometerPoint.getClass), None),
      (qualitometerController.getQualitometerDashboard _, QUALITOMETER_DASHBOARD, Some(CommonReadUtil.idReads.getClass), None),
      (qualitometerController.getLocations _, QUALITOMETER_LOCATION_ALL_READ, Some(qualitometerController.qualitometerPointsReads.getClass), None),
      (qualitometerController.getQualitometerByWaterShed _, QUALITOMETER_WATERSHED_READ, Some(fr.aquasys.daeau.quality.model.Qualitometer.qualitometerWaterShedReads.getClass), None),
      (qualitometerController.getQualitometerByWatermass _, QUALITOMETER_BY_WATERMASS_READ, Some(CommonReadUtil.codeReads.getClass), None),
      (qualitometerController.updateContact _, QUALITOMETER_CONTACT_UPDATE, Some(fr.aquasys.daeau.quality.model.Qualitometer.qualitometerContactReads.getClass), None),
      (qualitometerController.updateLocalisation _, QUALITOMETER_LOCALISATION_UPDATE, Some(fr.aquasys.daeau.quality.model.Qualitometer.qualitometerLocalisationReads.getClass), None),

      (qualitometerController.getAllQualitometersWithGeoOutput _, STATION_QUALITOMETER_GEO_OUTPUT, Some(CommonReadUtil.userModuleReads.getClass), None),
      (qualitometerController.getQualitometerByIds _, STATION_QUALITOMETER_BY_IDS_READ, Some(qualitometerController.qualitometerIdsReads.getClass), None),
      (qualitometerController.getQualitometerProducers _, STATION_QUALITOMETER_PRODUCERS_READ, Some(qualitometerProducersReads.getClass), None),
      (qualitometerListController.getQualitometerbyTaxon _, QUALITOMETER_BY_TAXON_READ, Some(readCode.getClass), None),
      (qualitometerListController.getQualitometerByJob _, QUALITOMETER_BY_JOB_READ, Some(QualitometerListJobFilter.getClass), None),

      //Sample
      (sampleController.getAllByStation _, SAMPLE_BY_STATION_ALL_READ, Some(idRead.getClass), None),

      //Network
      (qualitometerController.getAllNetworkLinks _, QUALITOMETER_NETWORK_LINK_ALL_READ, None, None),

      //Integration Overview
      (integrationOverviewController.getIntegrationOverviewResults _, QUALITY_INTEGRATION_OVERVIEW, Some(IntegrationOverviewCriterias.getClass), None),
      (integrationOverviewController.getAllAnalysisControl _, ANALYSIS_ERROR_TYPE_ALL_READ, None, None),
      (controlController.controlAllAnalysis _, ANALYSIS_CONTROL_ALL_READ, Some(ControlParameters.getClass), None),
      (integrationOverviewController.getAllAnalysisConformity _, ANALYSIS_CONFORMITY_ALL_READ, Some(conformityFilterFormat.getClass), None),
      (integrationOverviewController.updateAnalysisConformity _, ANALYSIS_CONFORMITY_UPDATE, Some(AnalyseConformityInput.inputRead.getClass), None),

      //Calculate step molecule signi
      (stepMoleculeSigniController.calculateStepMoleculeSigni _, CALCULATE_STEP_MOLECULE_SIGNI, Some(stepMoleculeSigniController.moleculeSigniInput.getClass), None),

      //Operation Environmental Condition
      (operationEnvironmentalConditionController.search _, ENVIRONMENTAL_CONDITION_ALL_READ, Some(QualityFilter.getClass), None),
      (operationEnvironmentalConditionController.getAll _, OPERATION_ENVIRONMENT_ALL_READ, Some(readGetAll.getClass), None),
      (operationEnvironmentalConditionController.create _, OPERATION_ENVIRONMENT_CREATE, Some(readCreate.getClass), None),
      (operationEnvironmentalConditionController.update _, OPERATION_ENVIRONMENT_UPDATE, Some(readUpdate.getClass), None),
      (operationEnvironmentalConditionController.delete _, OPERATION_ENVIRONMENT_DELETE, Some(read.getClass), None),

      //Hydrobio
      (hydrobioController.getHydrobioOperations _, QUALITOMETER_HYDROBIO_OPERATION_READ, Some(CommonReadUtil.idReads.getClass), None),
      (hydrobioController.getHydrobioOperation _, HYDROBIO_OPERATION_READ, Some(operationReads.getClass), None),
      (hydrobioController.getAllOperationList _, HYDROBIO_LIST_ALL_READ, Some(CommonReadUtil.idReads.getClass), None),
      (hydrobioController.getOperationList _, HYDROBIO_LIST_READ, Some(operationReads.getClass), None),
      (hydrobioController.createAllHydrobioList _, HYDROBIO_LIST_ALL_CREATE, Some(hydrobioController.createAllRead.getClass), None),
      (hydrobioController.createHydrobioList _, HYDROBIO_LIST_CREATE, Some(hydrobioController.createRead.getClass), None),
      (hydrobioController.updateHydrobioList _, HYDROBIO_LIST_UPDATE, Some(hydrobioController.updateRead.getClass), None),
      (hydrobioController.deleteHydrobioList _, HYDROBIO_LIST_DELETE, Some(hydrobioController.deleteRead.getClass), None),

      // Hydrobio Sample
      (operationSampleController.getAllQualitometer _, OPERATION_SAMPLE_QUALITOMETER_READ, Some(operationSampleController.qualitometerRead.getClass), None),
      (operationSampleController.getAllOperation _, OPERATION_SAMPLE_OPERATION_READ, Some(operationSampleController.operationRead.getClass), None),
      (operationSampleController.create _, OPERATION_SAMPLE_CREATE, Some(OperationSample.getClass), None),
      (operationSampleController.update _, OPERATION_SAMPLE_UPDATE, Some(OperationSample.getClass), None),
      (operationSampleController.delete _, OPERATION_SAMPLE_DELETE, Some(operationSampleController.operationSampleRead.getClass), None),
      // Hydrobio Cover
      (operationCoverController.getAllQualitometer _, OPERATION_COVER_QUALITOMETER_READ, Some(operationCoverController.qualitometerRead.getClass), None),
      (operationCoverController.getAllOperation _, OPERATION_COVER_OPERATION_READ, Some(operationCoverController.operationRead.getClass), None),
      (operationCoverController.create _, OPERATION_COVER_CREATE, Some(OperationCover.getClass), None),
      (operationCoverController.update _, OPERATION_COVER_UPDATE, Some(OperationCover.getClass), None),
      (operationCoverController.delete _, OPERATION_COVER_DELETE, Some(operationCoverController.operationCoverRead.getClass), None),

      (savedResearchController.getAll _, SAVE_RESEARCH_ALL_READ, None, None),
      (savedResearchController.getAllByUser _, SAVE_RESEARCH_USER_READ, None, None),
      (savedResearchController.get _, SAVE_RESEARCH_READ, Some(savedResearchController.idRead.getClass), None),
      (savedResearchController.create _, SAVE_RESEARCH_CREATE, Some(SavedResearch.getClass), None),
      (savedResearchController.update _, SAVE_RESEARCH_UPDATE, Some(SavedResearch.getClass), None),
      (savedResearchController.delete _, SAVE_RESEARCH_DELETE, Some(savedResearchController.idRead.getClass), None),


      (qualitometerController.synchronize _, QUALITOMETER_SYNCHRONIZE, Some(SynchronizeOption.inputRead.getClass), None),
      (analysisController.getLastOperationAnalysis _, LAST_OPERATION_ANALYSIS_ALL_READ, Some(analysisController.lastOperationAnalysisRead.getClass), None)
  ))

}
