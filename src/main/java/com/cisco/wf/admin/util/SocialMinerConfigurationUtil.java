/*
 * Keeps the email feeds on a SocialMiner server matched to the locally stored email CSQs with
 * non-interactive routing, working through an SmRestClient built from a ChatSocialMinerConfig. A
 * full sync reads every such CSQ and fetches all feeds. It deletes the feeds that no CSQ
 * references, then creates or updates one feed per CSQ. Finally it sets the email campaign's feed
 * list to the resulting feed URLs and stores the campaign's new change stamp in the config. A
 * per-channel-provider sync does the same for one provider without deleting anything, and it keeps
 * the other providers' feeds in the campaign. Feeds are matched to CSQs by id, taken as the last
 * path segment of a feed's ref URL.
 */
package com.cisco.wf.admin.util;

import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.chat.ChatSocialMinerConfig;
import com.cisco.database.common.ClusterData;
import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ContactServiceQueueDAO;
import com.cisco.persistence.entities.ChannelProviderEntity;
import com.cisco.persistence.util.EmailAuthenticationType;
import com.cisco.uccx.rest.client.SmRestClient;
import com.cisco.uccx.rest.sm.exception.SmException;
import com.cisco.uccx.rest.sm.model.SmCampaign;
import com.cisco.uccx.rest.sm.model.SmFeed;
import com.cisco.util.password.PasswordUtils;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.iaq.CsqType;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.RoutingType;
import com.cisco.wf.admin.iaq.util.jms.NotifyRoutingandQueuingTopic;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.admin.icd.CSQHome;
import com.google.common.base.Optional;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class SocialMinerConfigurationUtil{
    private static final Log log = AppAdminLog.getLog();
    /**
     * Cached host name; it stays absent until a config has been loaded or set and
     * getSocialMinerHostName has read its address.
     */
    private static Optional<String> socialMinerHostname = Optional.absent();
	/**
	 * Config shared across calls, filled by setSocialMinerConfig or loaded lazily by
	 * getSocialMinerHostName; the sync methods use their own parameter of the same name instead.
	 */
	private static ChatSocialMinerConfig smConfig = null;
	
    

    /**
     * SmException is logged and rethrown; other exceptions pass through unchanged, so a failure
     * partway leaves the feeds already deleted, created or updated in place.
     */
    public static void syncAllEmailFeedsToSocialMiner(ChatSocialMinerConfig smConfig) throws URISyntaxException, SQLException, ConfigException, IOException {
        try {
            CSQHome csqHome = getCsqHome();
            List<EventServiceDeskData> csqList = csqHome.readByCsqCategory(Arrays.asList(CsqType.EMAIL.getType()), Arrays.asList(RoutingType.NONINTERACTIVE.getRoutingType()));
    		log.debug("SocialMinerConfigurationUtil: Csq list size to sync= " + csqList.size());
            SmRestClient smRestClient = initSmRestClient(smConfig);
            // Only used when a new feed is created, because the CSQ must then be saved with its
            // new feed id.
            int numCds = ClusterData.getMaxEnabledDataStores("CRS Config Datastore");
            // Fetch all the Feeds from the Social Miner
            List<SmFeed> emailFeedList = getFeeds(smRestClient);
            Map<String, SmFeed> emailFeedmap = createSmFeedMapFromList(emailFeedList);
            // Runs against the feed list fetched before any creation, so feeds created in the loop
            // below can never be deleted by this step.
            deleteExtraEmailFeedsInSM(smRestClient,csqList, emailFeedList);

            // One URL per CSQ, in csqList order; this list becomes the whole feed list of the
            // email campaign.
            List<String> uccxFeedRefUrls = new ArrayList<>();
            for(EventServiceDeskData csq : csqList) {
    			ChannelProviderEntity channelProvider = csqHome.readChannelProviderById(csq.getChannelProviderId());
    			String feedUrl = syncEmailFeed(csqHome, smRestClient, numCds, emailFeedmap, csq, channelProvider);
    			uccxFeedRefUrls.add(feedUrl);
            }
            associateFeedsWithEmailCampaign(smConfig, smRestClient,uccxFeedRefUrls);
        }
        catch (SmException ex) {
        	log.debug("SocialMinerConfigurationUtil :: Email feed sync failed on SM config change. Error occured, SMException: " + ex.getMessage() + "Error Message: "+ ex.getErrorMessage());
        	throw ex;
        }
    }

	/**
	 * If the provider has no CSQs, nothing is fetched or changed and smConfig.replace() is not
	 * called.
	 */
	public static void syncEmailFeedsToSocialMinerForChannelProvider(ChatSocialMinerConfig smConfig, int channelProviderId)
			throws URISyntaxException, SQLException, ConfigException, IOException, ClassNotFoundException {
		try {
			CSQHome csqHome = getCsqHome();
			List<EventServiceDeskData> csqList = csqHome.readAllCSQByChannelProviderID(channelProviderId);
			log.debug("SocialMinerConfigurationUtil: Csq list size to sync= " + csqList.size());
			if (csqList.size() > 0) {
				// One provider entity serves every CSQ in the list, since all of them were read by
				// this provider id.
				ChannelProviderEntity channelProvider = csqHome.readChannelProviderById(channelProviderId);
				SmRestClient smRestClient = initSmRestClient(smConfig);
				int numCds = ClusterData.getMaxEnabledDataStores("CRS Config Datastore");
				// Fetch all the Feeds from the Social Miner
				List<SmFeed> emailFeedList = getFeeds(smRestClient);
				Map<String, SmFeed> emailFeedmap = createSmFeedMapFromList(emailFeedList);

				List<String> uccxFeedRefUrls = new ArrayList<>();
				for (EventServiceDeskData csq : csqList) {
					String feedUrl = syncEmailFeed(csqHome, smRestClient, numCds, emailFeedmap, csq, channelProvider);
					uccxFeedRefUrls.add(feedUrl);
				}
				// Keep the existing feeds of email CSQs that belong to other channel providers.
				List<EventServiceDeskData> allEmailCsqs = csqHome.readByCsqCategory(Arrays.asList(CsqType.EMAIL.getType()), Arrays.asList(RoutingType.NONINTERACTIVE.getRoutingType()));
				for (EventServiceDeskData otherCsq : allEmailCsqs) {
					if (otherCsq.getChannelProviderId() != channelProviderId) {
						SmFeed otherFeed = emailFeedmap.get(otherCsq.getFeedId());
						// CSQs whose feed id has no matching feed in SocialMiner are skipped, and
						// the contains check keeps a URL from being listed twice.
						if (otherFeed != null && !uccxFeedRefUrls.contains(otherFeed.getRefURL())) {
							uccxFeedRefUrls.add(otherFeed.getRefURL());
						}
					}
				}
				associateFeedsWithEmailCampaign(smConfig, smRestClient, uccxFeedRefUrls);
				// Called after associateFeedsWithEmailCampaign has set the new change stamp on
				// this config.
				smConfig.replace();
			}
		} catch (SmException ex) {
			log.debug("SocialMinerConfigurationUtil :: Email feed sync failed on channel provider change. Error occured, SMException: "
							+ ex.getMessage() + "Error Message: " + ex.getErrorMessage());
			throw ex;
		}
	}

	private static CSQHome getCsqHome() throws SQLException {
		// The DAO's profile id scopes every CSQHome read and save in this class.
		int csqProfileID = ((ContactServiceQueueDAO) Provider.getDAO("ContactServiceQueueDAO")).getProfileID();
		return new CSQHome(csqProfileID);
	}

	private static List<SmFeed> getFeeds(SmRestClient smRestClient) {
		List<SmFeed> smFeeds = new ArrayList<SmFeed>();
		try {
			smFeeds = smRestClient.getFeeds();
		} catch (SmException ex) {
            log.debug("SocialMinerConfigurationUtil :: getSmFeeds():  Error Code= "+ex.getErrorCode()+" errorType="+ ex.getErrorType()+" message= " + ex.getMessage());
        	// A 404 from SocialMiner is treated as "no feeds" and yields the empty list; any other
        	// error code is rethrown.
        	if (!ex.getErrorCode().equals("404")) {
        		throw ex;
        	}
		}
		return smFeeds;
	}

    /**
     * If no campaign matches the configured name, nothing is sent and the stored change stamp
     * stays unchanged.
     */
    private static void associateFeedsWithEmailCampaign(ChatSocialMinerConfig smConfig, SmRestClient smRestClient, List<String> feedRefUrls) throws URISyntaxException, ConfigException, IOException {
        // Fetch the Email Campaign from SM.
        SmCampaign emailCapmpaign  = getCampaign(smRestClient,"SM_EMAIL_CAMPAIGN_NAME");
        if(emailCapmpaign!= null) {
        	String publicId = getIdFromLink(emailCapmpaign.getRefURL());
        	log.debug("SocialMinerConfigurationUtil :: associateFeedsWithEmailCampaign() - email campaign publicId=" + publicId + " name = " + emailCapmpaign.getName() + " feedUrl=" + feedRefUrls + " ChangeTimeStamp= " + emailCapmpaign.getChangeStamp());
			emailCapmpaign.setFeeds(feedRefUrls);
			smRestClient.updateCampaign(publicId, emailCapmpaign);
			// The campaign is read again after the update so that the change stamp saved below is
			// the one the server assigned to the update.
			emailCapmpaign = smRestClient.getCampaign(publicId);
			log.debug("SocialMinerConfigurationUtil :: changeTimeStamp after Campaign update =" + emailCapmpaign.getChangeStamp());
			smConfig.setEmailCampaignChangeStamp(Long.valueOf(emailCapmpaign.getChangeStamp()));
        }
    }

    
    /**
     * The name to look for is the SocialMiner property stored under campaignName; the match
     * ignores case, the first match wins, and null is returned when none matches.
     */
    private static SmCampaign getCampaign(SmRestClient smRestClient, String campaignName ) {
    	List<SmCampaign> smCampaigns = smRestClient.getCampaigns();
    	String name = smRestClient.getSmProperty(campaignName);
    	SmCampaign ccxCampaign = null;
    	for(SmCampaign smCampaign : smCampaigns) {
    		if(name.equalsIgnoreCase(smCampaign.getName()))	{
     			log.debug("SocialMinerConfigurationUtil :: getEmailCampaign(): Campaign name found." + smCampaign);
    			ccxCampaign = smCampaign;
    			break;
    		}
    	}
		return ccxCampaign;
    }

    /*
     * Create SmRestClient object with provided configuration parameters
     * */
    private static SmRestClient initSmRestClient(ChatSocialMinerConfig smConfig) {
    	log.debug("SocialMinerConfigurationUtil :: initSmRestClient : Sm Ip = " + smConfig.getIPAddress());
		return new SmRestClient(smConfig.getIPAddress(), smConfig.getUsername(), smConfig.getPassword());
    }

    private static String getIdFromLink(String refURL) throws URISyntaxException {
        URI uri = new URI(refURL);
        String path = uri.getPath();
        if(path==null) {
            return path;
        }
        int indexOf = path.lastIndexOf('/');
        return path.substring(indexOf + 1);
    }
    
    
    private static String syncEmailFeed(CSQHome csqHome, SmRestClient smRestClient, int numCds, Map<String, SmFeed> emailFeedmap, EventServiceDeskData csq, ChannelProviderEntity channelProvider) throws ConfigNotFoundException, SQLException, URISyntaxException {
        //fetch the feed corresponding to the CSQ. If feed is not present then create a feed in Social miner
        String feedUrl;
        // A CSQ whose stored feed id is not among the fetched feeds (including a CSQ that never
        // had one) gets a new feed rather than an update.
        SmFeed feed = emailFeedmap.get(csq.getFeedId());
        if(feed==null) {
        	feedUrl = createEmailFeed(csqHome, channelProvider, smRestClient, numCds, csq);
        }
        else {
        	updateEmailFeed(channelProvider,smRestClient, csq, feed);
        	feedUrl = feed.getRefURL();
        }
        return feedUrl;
	}
    
    /**
     * Keyed by the id taken from each feed's ref URL; if two feeds yield the same id, the later
     * one in the list wins.
     */
    private static Map<String, SmFeed> createSmFeedMapFromList(List<SmFeed> emailFeedList) throws URISyntaxException {
        Map<String, SmFeed> emailFeedMap = new HashMap<String, SmFeed>();
        for (SmFeed smFeed : emailFeedList) {
        	emailFeedMap.put(getIdFromLink(smFeed.getRefURL()),smFeed);
        }
		return emailFeedMap;
	}

	private static void deleteExtraEmailFeedsInSM(SmRestClient smRestClient, List<EventServiceDeskData> csqList, List<SmFeed> emailFeedList) throws URISyntaxException {
        // Collect the feed ids of the CSQs
        List<String> uccxFeedIdList = new ArrayList<>();
        for(EventServiceDeskData csq : csqList) {
        	uccxFeedIdList.add(csq.getFeedId());
        }
        // Delete the unrelated feeds from Social Miner
        for (SmFeed feed : emailFeedList) {
            String feedUrl = feed.getRefURL();
            log.debug("SocialMinerConfigurationUtil :: deleteExtraEmailFeedsInSM(): feedUrl: " + feedUrl + " feed type: " + feed.getType() + "Feed Name: = " + feed.getName()  );
            // A feed is deleted only when all three hold: no CSQ in csqList refers to its id, its
            // type is "11" (the type prepareSmFeedPayloadObject gives email feeds), and its name
            // starts with the configured email feed name prefix. Feeds of other types or names are
            // left alone.
            if (!uccxFeedIdList.contains(getIdFromLink(feedUrl)) && "11".equals(feed.getType()) && feed.getName().startsWith(smRestClient.getSmProperty("SM_EMAIL_FEED_NAME"))) {
                log.debug("SocialMinerConfigurationUtil :: deleteExtraEmailFeedsInSM(): Feed deleted, name= " + feed.getName() );
                smRestClient.deleteFeed(getIdFromLink(feed.getRefURL()));
                // Discard contacts for deleted email feed from SM
                List<String> tags = feed.getTags();
                // The prefix is lowercased but startsWith is case-sensitive, so only tags that
                // already use the lowercase form match.
                String emailTagPrefix = smRestClient.getSmProperty("SM_CCX_EMAIL_TAG").toLowerCase();
                for (String tag : tags) {
                	if (tag.startsWith(emailTagPrefix)) {
                		// replaceAll treats the prefix as a regular expression and removes each
                		// match; e.g. a prefix "tag_" and a tag "tag_12" pass "12" on.
                		smRestClient.discardEmailContacts(tag.replaceAll(emailTagPrefix, "")); // discard contacts for this feed - csq id
                	}
                }
            }
        }

	}
	
	private static void updateEmailFeed(ChannelProviderEntity channelProvider,SmRestClient smRestClient, EventServiceDeskData csq, SmFeed feed) throws ConfigNotFoundException, SQLException, URISyntaxException {
	        // Builds the full feed that the CSQ and provider would produce now, using the CSQ's
	        // own id for its tag.
	        SmFeed smFeedPayLoad = prepareSmFeedPayloadObject(csq.getID(), smRestClient, csq,channelProvider);
	        // Copying the server's change stamp and ref URL keeps those two fields from making the
	        // payload differ from the fetched feed.
	        smFeedPayLoad.setChangeStamp(feed.getChangeStamp());
	        smFeedPayLoad.setRefURL(feed.getRefURL());
	        log.debug("updateEmailFeed: oldSmFeed = " + feed + " NewSmFeed= " + smFeedPayLoad);
        // The update is sent only when the rebuilt payload differs from what SocialMiner already
        // holds, so an unchanged CSQ causes no write.
        if(!smFeedPayLoad.equals(feed)) {
	        smRestClient.updateFeed(getIdFromLink(feed.getRefURL()),smFeedPayLoad);
	        log.debug("updateEmailFeed: feedd updated, feedUrl = " + feed.getRefURL());
        }
	}

	private static String createEmailFeed(CSQHome csqHome, ChannelProviderEntity channelProvider, SmRestClient smRestClient, int numCds, EventServiceDeskData csq) throws ConfigNotFoundException, SQLException, URISyntaxException {
		SmFeed smFeed = prepareSmFeedPayloadObject(csq.getID(), smRestClient, csq, channelProvider);
		// The returned URL is both stored (as its id) on the CSQ and returned for the campaign's
		// feed list.
		String feedUrl = smRestClient.createFeed(smFeed);
		log.debug("SocialMinerConfigurationUtil :: createEmailFeed(): createFeed." + smFeed);
		csq.setFeedId(getIdFromLink(feedUrl));
		// For basic authentication the password read with the CSQ is decrypted before the save
		// below, so save receives it in decrypted form.
		if(csq.getEmailAuthType() == EmailAuthenticationType.BASIC.getType()) {
			csq.setAccountPassword(PasswordUtils.decryptPassword(csq.getAccountPassword()));
		}
		csqHome.save(csq, numCds, csq.getAgentOrder());
		// Send the notification of CSD change to the RnQ layer
		notifyEmailcsqUpdate(csqHome, csq.getDescName());
		return feedUrl;
	}

	private static void notifyEmailcsqUpdate(CSQHome csqHome, String csqName){

		try {
			int csqId = csqHome.readByName(csqName).getID();
			log.debug("SocialMinerConfigurationUtil :: Sending CSQ Update Notification to RnQ subsystem: CSQ Name = " + csqName + " csqId = " + csqId);
			NotifyRoutingandQueuingTopic.notifyCSDChange(NotificationType.UPDATE,csqId);
		} catch (Exception e) {			
			log.debug("SocialMinerConfigurationUtil.notifyUpdate(): Exception in sending Notification",e);			
		}
	}
	
	/**
	 * The payload depends only on the CSQ, the channel provider and SocialMiner properties, so
	 * updateEmailFeed can compare it against the stored feed to detect changes.
	 */
	public static SmFeed prepareSmFeedPayloadObject(int csqId, SmRestClient smRestClient, EventServiceDeskData csq, ChannelProviderEntity channelProvider) throws ConfigNotFoundException, SQLException {
        SmFeed emailFeed = new SmFeed();
        emailFeed.setName(smRestClient.getSmProperty("SM_EMAIL_FEED_NAME") + " " + csq.getDescName());
        emailFeed.setDescription(smRestClient.getSmProperty("SM_EMAIL_FEED_DESC"));
        // "11" is the type deleteExtraEmailFeedsInSM requires before it will delete a feed.
        emailFeed.setType("11");

        //Populate receive server details

        emailFeed.getEmail().getReceive().setHost(channelProvider.getReceiveServerFQDN());
        emailFeed.getEmail().getReceive().setPort(channelProvider.getReceiveServerPort());
        emailFeed.getEmail().getReceive().setFolderName(csq.getFolderName());
        emailFeed.getEmail().getReceive().setSnapshotAge(csq.getSnapshotAge());
        // Populate send server
        emailFeed.getEmail().getSend().setHost(channelProvider.getSendServerFQDN());
        emailFeed.getEmail().getSend().setPort(channelProvider.getSendServerPort());;

        emailFeed.getEmail().setUsername(csq.getAccountUserId());
        if(EmailAuthenticationType.OAUTH.getType() == csq.getEmailAuthType()) {
        	emailFeed.getEmail().setAuthType(EmailAuthenticationType.OAUTH.getName());
            // The OAuth details are sent Base64-encoded from the string's bytes in the platform
            // default charset.
            emailFeed.getEmail().setOAuthKeyDetails(Base64.encodeBase64String(csq.getEmailOAuthDetails().getBytes()));
        }else {
        	emailFeed.getEmail().setAuthType(EmailAuthenticationType.BASIC.getName());
        	// Every authentication type other than OAuth is sent as basic, with the stored
        	// password decrypted.
        	emailFeed.getEmail().setPassword(PasswordUtils.decryptPassword(csq.getAccountPassword()));       
        }
        emailFeed.setPollingInterval(csq.getPollingInterval());

        emailFeed.setReplyTemplateRefURL(smRestClient.getReplyTemplateURL(smRestClient.getSmProperty("SM_EMAIL_REPLY_TEMPLATE")));
        // The shared email tag is added first, then the per-CSQ tag: the CSQ tag property followed
        // directly by csqId, e.g. a property value followed by "7" for CSQ 7.
        emailFeed.addTags(smRestClient.getSmProperty("SM_CCX_EMAIL_TAG"));
        emailFeed.addTags(smRestClient.getSmProperty("SM_CCX_EMAIL_CSQ_TAG") + csqId);
        return emailFeed;
    }
	
	/**
	 * Builds its own client from the given config; SmException is logged and rethrown, leaving the
	 * feeds already removed deleted.
	 */
	public static void removeEmailFeedsFromSM(ChatSocialMinerConfig smConfig, List<EventServiceDeskData> csqList) throws SQLException{
        try {	   
        	log.debug("SocialMinerConfigurationUtil: removeEmailFeedsFromSM: Csq list size= " + csqList.size());
            SmRestClient smRestClient = initSmRestClient(smConfig);
            removeEmailFeedsInSM(smRestClient,csqList);        
        }
        catch (SmException ex) {
        	log.debug("SocialMinerConfigurationUtil : removeEmailFeedsFromSM : deletion of Email feed in SM failed. SMException: " + ex.getMessage() + "Error Message: "+ ex.getErrorMessage());
        	throw ex;
        }
	}

	private static void removeEmailFeedsInSM(SmRestClient smRestClient, List<EventServiceDeskData> csqList) {
		for(EventServiceDeskData csq : csqList) {
			// Only email queues are touched; CSQs of any other type in the list are skipped.
			if (CsqType.EMAIL.getType() == csq.getQueueType())
			{
				String feedId = csq.getFeedId();
				log.debug("SocialMinerConfigurationUtil :: removeEmailFeedsInSM(): feedId: " + feedId + "CSQ Id="+ csq.getID() +" CSQ Name= " + csq.getDescName());
				// The feed is deleted by the id stored on the CSQ, and contacts are then discarded
				// by the CSQ id, the same number the per-CSQ tag carries.
				smRestClient.deleteFeed(csq.getFeedId());
				smRestClient.discardEmailContacts(String.valueOf(csq.getID()));
				log.debug("SocialMinerConfigurationUtil :: removeEmailFeedsInSM(): Successfully deleted Email Feed and discarded contacts for that feed. feedId: " + feedId);
			}
		}
	}
	
	public static Optional<String> getSocialMinerHostName() {
        // If loading fails, the error is logged, the earlier cached value (absent at first) is
        // returned, and smConfig stays null so the next call tries again.
        if (smConfig == null) {
            try {
				smConfig = ChatSocialMinerConfig.getChatSocialMinerConfig();
				socialMinerHostname = Optional.fromNullable(smConfig.getIPAddress());
            } catch (Exception e) {
				log.debug("SocialMinerConfigurationUtil: Exception while getting SmConfig : " + e.getMessage());
            }
        } else {
            // Once a config is held, each call reads the address again from it, so changes made to
            // that config object are picked up.
            socialMinerHostname = Optional.fromNullable(smConfig.getIPAddress());
        }
        return socialMinerHostname; 
    }
	
	/**
	 * Replaces the shared config; the host name follows on the next getSocialMinerHostName call.
	 */
	public static void setSocialMinerConfig(ChatSocialMinerConfig chatSocialMinerConfig) {
		smConfig = chatSocialMinerConfig;
	}
}
