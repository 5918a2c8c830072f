package edu.mit.ll.wfsri.wfs.service.impl;

import edu.mit.ll.wfsri.common.handler.ObservableHandler;
import edu.mit.ll.wfsri.wfs.transaction.TransactionDelegater;
import edu.mit.ll.wfsri.wfs.transaction.dataset.Dataset;
import edu.mit.ll.wfsri.wfs.transaction.dataset.DatasetManager;

import java.math.BigInteger;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

import net.opengis.fes.x20.ResourceIdType;
import net.opengis.wfs.v2.AbstractTransactionActionType;
import net.opengis.wfs.v2.ActionResultsType;
import net.opengis.wfs.v2.CreatedOrModifiedFeatureType;
import net.opengis.wfs.v2.DeleteType;
import net.opengis.wfs.v2.InsertType;
import net.opengis.wfs.v2.ReplaceType;
import net.opengis.wfs.v2.TransactionDocument;
import net.opengis.wfs.v2.TransactionResponseDocument;
import net.opengis.wfs.v2.TransactionResponseType;
import net.opengis.wfs.v2.TransactionSummaryType;
import net.opengis.wfs.v2.TransactionType;
import net.opengis.wfs.v2.UpdateType;

import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.aq.AQMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.isotc211.x2005.gmd.DSDataSetDocument;
import org.isotc211.x2005.gmd.DSDataSetType;

/**
 * This class is responsible for handling Transaction operations.
 */
public class TransactionHandler extends ObservableHandler {
    private static final Log logger = LogFactory.getLog(TransactionHandler.class);
    private String producerName = null;
    
    ArrayList<Runnable> threadPool;
    public static final ExecutorService exec = Executors.newFixedThreadPool(5);
    CompletionService<Integer> completionService;
    private HashMap<String, ArrayList> aqMsgs;
    private int totalFeatures = 0;
    private String insertError = null;
    
    Savepoint savepoint = null;
    
    public TransactionHandler(DataSource datasource) {
        super(datasource);
        completionService = new ExecutorCompletionService<Integer> (exec);
        aqMsgs = new HashMap<String, ArrayList>();
    }

    /**
     * Process the list of actions within the transaction. There are five
     * types of action: 1) Delete, 2) Insert, 3) Native, 4) Replace, and
     * 5) Update. However, only Insert is supported. For the other types
     * the response records zero affected features. The inserted features are
     * processed by worker tasks; once all of them finish, the collected
     * messages are published and the dataset, if any, is updated.
     * @param elms List of actions in the Transaction
     * @return a String representation of the TransactionResponseDocument
     */
  private String fulfillActions(List<AbstractTransactionActionType> elms) {
        TransactionResponseDocument response = TransactionResponseDocument.Factory.newInstance();
        TransactionResponseType txnResp = response.addNewTransactionResponse();
        txnResp.addNewTransactionSummary();
        txnResp.setVersion(WfsConstants.TRANSACTION_RESPONSE_VERSION);
        
        Dataset dataset=null;
        for (AbstractTransactionActionType elm : elms) {
            if (!(elm instanceof InsertType)) {
                handleNonInsert(elm, txnResp);
            } else {
                // an Insert without a dataset keeps the one an earlier Insert gave
                Dataset d=insert(elm, txnResp);
                dataset=(d!=null) ? d : dataset;
            }
        }
        try{
        	if (logger.isDebugEnabled()) {
        		logger.debug("totalFeatures: " + totalFeatures);
        	}

			for(int i = 0; i < totalFeatures; i++){
				Future<Integer> f = completionService.take();
				Integer resp = f.get();

				if (logger.isDebugEnabled()) {
					logger.debug("fulfilactions: thread: " + resp);
				}
			}
			publishMsgs();
			if(dataset!=null){
				DatasetManager.getInstance(datasource).update(dataset);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			handleInsertError(txnResp, null, e.getMessage());
		} catch (ExecutionException e) {

            if (logger.isErrorEnabled()) {
				logger.error("thread error:", e.getCause());
            }
			handleInsertError(txnResp, null, e.getCause().getMessage());
		} catch (Exception e){
			if (logger.isErrorEnabled()) {
				logger.error("thread error:", e.getCause());
            }
		}
        // A failed insert publishes nothing, so the whole transaction is reported as failed.
        if (insertError != null) {
            return formatException("OperationProcessingFailed", insertError, "Insert");
        }
        return response.xmlText();
    }

     
     private Dataset insert(AbstractTransactionActionType elm,
                           TransactionResponseType response) {
           InsertType insertelm = (InsertType) elm;         
           String handle = insertelm.getHandle();
           XmlCursor cursor = insertelm.newCursor();
           boolean featurePresent=cursor.toFirstChild();
           Dataset dataset=null;

           DSDataSetDocument d=null;
           try { 
               //look for DSDataSet feature contained in the Insert element
               d = DSDataSetDocument.Factory.parse(cursor.xmlText());
               DSDataSetType t=d.getDSDataSet();
               dataset=new Dataset();
               dataset.setDatasetID(t.getUuid());
               dataset.setLatestDSTime(t.getHasList().get(0).getMDMetadata().getDateStamp().getDateTime());
               //cursor pointing to DSDataSet element
               featurePresent=cursor.toNextSibling();
               //cursor should now be point at the other feature.
           } catch (XmlException e) {
               //no DSDataSet element here
           }
           
           for(; featurePresent; featurePresent = cursor.toNextSibling()){	
        	   Callable<Integer> c = new TransactionInsertTask(datasource,cursor.newCursor(),producerName,this,response,handle);
        	   totalFeatures++;
        	   completionService.submit(c);
        	   
           }
           return dataset;
      }
    
    synchronized void handleInsertSuccess(TransactionResponseType response, String handle, String rid){
		TransactionSummaryType txnSummary = response.getTransactionSummary();
		BigInteger total = txnSummary.getTotalInserted();
		
		if(total!=null){ 
			txnSummary.setTotalInserted(total.add(BigInteger.ONE));
		}else{
			txnSummary.setTotalInserted(BigInteger.ONE);
		}
		
		ActionResultsType results = response.isSetInsertResults() ? response.getInsertResults() : response.addNewInsertResults();
		CreatedOrModifiedFeatureType feature = results.addNewFeature();            
		ResourceIdType id = feature.addNewResourceId();
		id.setRid(rid);
		feature.setHandle(handle);
	}
    
    public synchronized void addMessage(String queueName, AQMessage aq_msg){
    	if (!aqMsgs.containsKey(queueName)) {
    		aqMsgs.put(queueName, new ArrayList());
    	}
    	aqMsgs.get(queueName).add(aq_msg);
    }

	public void publishMsgs(){
	try{
	   	
			AQEnqueueOptions enqueue_opts = new AQEnqueueOptions();
			enqueue_opts.setVisibility(AQEnqueueOptions.VisibilityOption.ON_COMMIT);
			enqueue_opts.setDeliveryMode(AQEnqueueOptions.DeliveryMode.PERSISTENT);
			TransactionDelegater delegater = new TransactionDelegater(datasource);
               
			for (Map.Entry<String, ArrayList> queue : aqMsgs.entrySet()) {
				try {
					delegater.setupPublisher(queue.getKey(),producerName);
					delegater.enqueueMessages(enqueue_opts,queue.getValue());
				} finally {
					delegater.teardown();
				}
			}
	   } catch (Exception ex) {
	        logger.error(ex);
	        handleInsertError(null, null, ex.getMessage());
	   }
	}
    
	public synchronized void handleInsertError(
			TransactionResponseType response, String handle, String eMessage){
		insertError = (eMessage == null) ? "insert-failure" : eMessage;
	}
    
    private void handleNonInsert(AbstractTransactionActionType elm, 
                                 TransactionResponseType response) {
        String msg = "handleNonInsert(AbstractTransactionActionType, TransactionResponseType) - Delete, Native, Replace and Update transactions are not supported.";

        if (logger.isDebugEnabled()) {
            logger.debug(msg);
            logger.debug(
                    "handleNonInsert(AbstractTransactionActionType, TransactionResponseType) - Transaction: " +
                    elm.xmlText());
        }
        
        TransactionSummaryType txnSummary = response.getTransactionSummary();
        
        if (elm instanceof DeleteType) {
            txnSummary.setTotalDeleted(BigInteger.ZERO);
        } else if (elm instanceof ReplaceType) {
	       txnSummary.setTotalReplaced(BigInteger.ZERO);        	
	       ActionResultsType results = response.addNewReplaceResults();
	       CreatedOrModifiedFeatureType feature = results.addNewFeature();
	       feature.setHandle(elm.getHandle());
        } else if (elm instanceof UpdateType) {
	       txnSummary.setTotalUpdated(BigInteger.ZERO);        	
	       ActionResultsType results = response.addNewUpdateResults();
	       CreatedOrModifiedFeatureType feature = results.addNewFeature();
	       feature.setHandle(elm.getHandle());
        }        
    }       

    /**
     * Process the Transaction operation. The transaction XML is parsed into 
     * a TransactionType object to facilitate processing. The list of actions
     * within the transaction is extracted from the object. Then proceed to 
     * process each of the actions to perform the transaction. If the transaction 
     * type is not supported, then an error is returned. In the case of Insert
     * type, it is handled by parsing, transforming and insert the feature into 
     * the corresponding data stores.
     * 
     * @return a String representation of the TransactionResponseDocument
     * @param xml Transaction XML request
     */
    @Override
    public String doWork(String xml) {
        TransactionDocument d = null;

        try {
            d = TransactionDocument.Factory.parse(xml);
        } catch (XmlException e) {
    		logger.error("doWork( String)",e);

            return formatException(
                    null,
                    "Eeek! Error encountered while parsing Transaction XML!",
                    null);
        }

        TransactionType transaction = d.getTransaction();        

        List<AbstractTransactionActionType> elms = transaction.getAbstractTransactionActionList();

        String response = fulfillActions(elms);

        return response;
    }

   /**
     set the producer name.
     @param producerName is the name of the producer.
   */
   public void setProducerName(String producerName){
       this.producerName=producerName;
   }
}
