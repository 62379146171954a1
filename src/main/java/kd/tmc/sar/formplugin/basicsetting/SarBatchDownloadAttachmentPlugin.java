/*
 * Builds a zip of the attachments on the bills selected in a list view and offers it for download
 * once the user confirms. After a successful "downloadattach" operation, batchDownloadAttachment
 * reads the selection and decides whether to collect attachments from the whole bill, the header,
 * an entry or a subentry. It gathers them from the attachment panel and from attachment fields
 * into BatchDownloadAttDto objects, checks the file count and total size, and shows a confirm box.
 * The collected list travels through the page cache to confirmCallBack. continueDownload then
 * checks permission, builds the zip through the file service, stores it in the temp file cache and
 * hands its URL to the view.
 */
package kd.tmc.sar.formplugin.basicsetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.attachment.util.AttachExceptionHandler;
import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.exception.KDException;
import kd.bos.fileservice.BatchDownloadRequest;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.UrlUtil;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.svc.attachment.dto.AttachmentEntityRelation;
import kd.bos.svc.attachment.dto.BatchDownloadAttDto;
import kd.bos.svc.attachment.dto.LocationLevel;
import kd.bos.svc.attachment.dto.QueryRange;
import kd.bos.util.CollectionUtils;
import kd.bos.web.DispatchServiceHelper;
import kd.bos.web.actions.utils.FilePremissionUtil;
import kd.tmc.sar.business.entityhelper.EntityFactory;
import kd.tmc.sar.business.entityhelper.SubmitOrgSettingEntity;

import org.apache.commons.lang3.StringUtils;

/**
 * 批量下载附件
 */
public class SarBatchDownloadAttachmentPlugin extends AbstractListPlugin {

    /**
     * Shared logger; besides error logging it is the only output of the static stream-close
     * helpers.
     */
    private static Log log = LogFactory.getLog(SarBatchDownloadAttachmentPlugin.class);
    /**
     * Resource project passed to every ResManager.loadKDString call, so all prompt texts are
     * looked up under this project.
     */
    private static final String BOS_ATTACHMENT = "bos-attachment";
	/**
	 * Callback id of the confirm box; confirmCallBack ignores any message box whose callback id
	 * differs.
	 */
	private static final String CONTINUE_DOWNLOAD = "continue_download";
    /**
     * Key of the entity number inside the callback parameter map built by
     * prepareConfirmCallBackListener.
     */
    private static final String BILL_FORM_ID = "billFormId";
    /**
     * Used twice: as the key of the serialized DTO list inside the callback map, and as the page
     * cache key under which that whole map is stored.
     */
    private static final String BATCHDOWNLOAD_ATTDTOLIST = "batchDownloadAttDtoList";
	/**
	 * Distributed cache holding the permission parameters of each generated zip, written only by
	 * cacheTempFilePermissionParam.
	 */
	private static DistributeSessionlessCache redisCache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("", new DistributeCacheHAPolicy(true, true));

	/**
	 * Starts the batch download only for the "downloadattach" operation and only when it returned
	 * a successful result; a null or failed result, or any other operation key, does nothing here.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		final String operateKey = afterDoOperationEventArgs.getOperateKey();
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		switch (operateKey) {
			case "downloadattach":
				if (operationResult != null && operationResult.isSuccess()) {
					batchDownloadAttachment();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Entry point of the flow; it needs an IListView with a "billlistap" list control and at least
	 * one selected row, because getQueryRange reads the first selected row. The bill number
	 * mapping is built before the attachment query because every DTO copies its bill number from
	 * it, and checkNoDataForSelect runs afterwards because it subtracts the bills that got DTOs.
	 * When the query step returns false, a notification has already been shown, so the method just
	 * stops.
	 */
	protected void batchDownloadAttachment() {
		if (!(this.getView() instanceof IListView)) {
			return;
		}
		BillList billList = (BillList)this.getView().getControl("billlistap");
		boolean mergeRow = isMergeRow(billList);
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		QueryRange queryRange = getQueryRange(billList.getEntityId(), selectedRows);
		List<BatchDownloadAttDto> batchDownloadAttDtoList = new ArrayList<>(10);

		//取出列表界面单据主键id和单据编号对应关系
		Map<String, String> billPkNumberMapping = queryBillPkNumberMapping(billList);
		if (!queryBatchDownloadAttDtoList(batchDownloadAttDtoList, billList, billPkNumberMapping, queryRange, mergeRow)) {
			return;
		}

		String billName = billList.getEntityType().getDisplayName().getLocaleValue();
		String detailMsg = checkNoDataForSelect(batchDownloadAttDtoList, billPkNumberMapping, billName);
		showConfirm(mergeRow, queryRange, prepareConfirmCallBackListener(billList, batchDownloadAttDtoList), detailMsg);
	}
	
	/**
	 * Returns selected bill key (as a string) to bill number, in selection order because of the
	 * LinkedHashMap. Each selected key is looked up in the bills loaded by one "id in" query, and
	 * its number is read through getBillNo. For example, selecting bills 7 and 3 gives {"7":
	 * number of 7, "3": number of 3}.
	 */
	private Map<String, String> queryBillPkNumberMapping(BillList billList) {
		// 1.查询勾选的单据
		List<Object> selectedPkList = getSelectedPkList(billList);
		QFilter queryDataFilter = new QFilter("id", "in", selectedPkList);
		Map<Object, DynamicObject> billDataMap = BusinessDataServiceHelper.
				loadFromCache(billList.getEntityId(), new QFilter[] {queryDataFilter});

		// 2.保存单据主键id和单据编号的对应关系
		Map<String, String> billPkNumberMapping = new LinkedHashMap<>(selectedPkList.size());
		for (Object billPk : selectedPkList) {
			DynamicObject bill = billDataMap.get(billPk);
			String billNo = getBillNo(bill);
			billPkNumberMapping.put(String.valueOf(bill.getPkValue()), billNo);
		}
		return billPkNumberMapping;
	}

	/**
	 * Several selected rows can carry the same bill key, one for each selected entry row, so only
	 * the first occurrence is kept. The contains check is a linear scan, which makes the loop
	 * quadratic in the number of selected rows.
	 */
	private List<Object> getSelectedPkList(BillList billList) {
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		List<Object> selectedPkList = new ArrayList<>(selectedRows.size());
		for (ListSelectedRow selectedRow : selectedRows) {
			Object billPk = selectedRow.getPrimaryKeyValue();
			if (!selectedPkList.contains(billPk)) {
				selectedPkList.add(billPk);
			}
		}
		return selectedPkList;
	}

	/**
	 * Packs the entity number and the JSON of the collected DTOs into a two-entry map. The map is
	 * set as the listener's operate option and also stored as JSON in the page cache.
	 * confirmCallBack reads only the page cache copy, so that put must stay for the download to
	 * proceed.
	 */
	private ConfirmCallBackListener prepareConfirmCallBackListener(BillList billList, List<BatchDownloadAttDto> batchDownloadAttDtoList) {
		ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONTINUE_DOWNLOAD, this);
		Map<String, String> callBackParamMap = new HashMap<>(2);
		callBackParamMap.put(BILL_FORM_ID, billList.getEntityId());
		callBackParamMap.put(BATCHDOWNLOAD_ATTDTOLIST, SerializationUtils.toJsonString(batchDownloadAttDtoList));
		confirmCallBacks.setOperateOption(callBackParamMap);
		this.getPageCache().put(BATCHDOWNLOAD_ATTDTOLIST, SerializationUtils.toJsonString(callBackParamMap));
		return confirmCallBacks;
	}

	/**
	 * Fills the given list and reports whether the flow may go on to the confirm box. In
	 * merged-row mode every attachment of the selected bills is taken. Otherwise the first
	 * selected row's entry and subentry keys pick the level: subentry first, then entry, then the
	 * bill header. Each level method returns false after showing a no-data message. The final
	 * count and size checks can also return false.
	 */
	private boolean queryBatchDownloadAttDtoList(List<BatchDownloadAttDto> batchDownloadAttDtoList,
												 BillList billList,
												 Map<String, String> billPkNumberMapping,
												 QueryRange queryRange,
												 boolean mergeRow) {
		String billFormId = billList.getEntityId();
		ListSelectedRowCollection listSelectedData = billList.getSelectedRows();
		Object[] primaryKeyValues = listSelectedData.getPrimaryKeyValues();
		//用于查询主表附件面板
		String[] pkValues = convertStringArray(primaryKeyValues);
		// Built once from metadata and shared by every branch below, which each filter it to their
		// own level.
		List<AttachmentEntityRelation> attEntityRelationList = queryAttEntityRelationList(billFormId);
		if (mergeRow) { // 合并行展示时，处理勾选单据的所有附件
			downloadForAll(batchDownloadAttDtoList, billFormId, primaryKeyValues,
					pkValues, attEntityRelationList, billPkNumberMapping);
		} else {
			// Only the first row is read because all selected rows are taken to belong to the same
			// list level.
			String entryEntityKey = listSelectedData.get(0).getEntryEntityKey();
			String subEntryEntityKey = listSelectedData.get(0).getSubEntryEntityKey();
			Object[] entryPKIds = listSelectedData.getEntryPrimaryKeyValues();
			Object[] subEntryPKIds = listSelectedData.getSubEntryPrimaryKeyValues();
			// Lists of the selected entry and subentry keys, used for membership tests when
			// walking the loaded bills.
			List<Object> entryPKList = new ArrayList<>(entryPKIds.length);
			Collections.addAll(entryPKList, entryPKIds);
			List<Object> subEntryPKList = new ArrayList<>(subEntryPKIds.length);
			Collections.addAll(subEntryPKList, subEntryPKIds);

			// 分录
			if (subEntryEntityKey != null) {
				if (!downloadForSubEntryEntity(batchDownloadAttDtoList, billFormId, attEntityRelationList,
						queryRange, mergeRow, entryEntityKey, subEntryEntityKey, subEntryPKIds, entryPKList,
						subEntryPKList, billPkNumberMapping)) {
					return false;
				}

			} else if (entryEntityKey != null) {
				if (!downloadForEntryEntity(batchDownloadAttDtoList, billFormId, attEntityRelationList,
						queryRange, mergeRow, entryEntityKey, entryPKIds, entryPKList, billPkNumberMapping)) {
					return false;
				}
			} else {
				// 单据头
				if (!downloadForBillHead(batchDownloadAttDtoList, billFormId, attEntityRelationList,
						queryRange, mergeRow, primaryKeyValues, pkValues, billPkNumberMapping)) {
					return false;
				}
			}
		}
		return checkBeforeCreateZip(batchDownloadAttDtoList, mergeRow, queryRange);
	}

	/**
	 * Collects the bills that received no DTO and lists their numbers, each on a new "\r\n" line,
	 * under a heading; an empty string means every selected bill has at least one attachment.
	 * Removing through keySet removes entries from the caller's map itself, so after this call the
	 * mapping holds only bills without attachments; batchDownloadAttachment does not read it
	 * again.
	 */
	private String checkNoDataForSelect(List<BatchDownloadAttDto> batchDownloadAttDtoList,
			Map<String, String> billPkNumberMapping, String billName) {
		Set<String> pkSet = billPkNumberMapping.keySet();
		for (BatchDownloadAttDto batchDownloadAttDto : batchDownloadAttDtoList) {
			pkSet.remove(batchDownloadAttDto.getBillPkId());
		}
		StringBuilder builder = new StringBuilder();
		if (pkSet.size() != 0) {
			builder.append(ResManager.loadKDString("无附件单据的单据编号如下：", "BatchDownloadAttachment_15", BOS_ATTACHMENT));

			for (Object pk : pkSet) {
				builder.append("\r\n");
				String billNo = billPkNumberMapping.get(pk);
				builder.append(billNo);
			}
		}
		return builder.toString();
	}

	/**
	 * A list without a saved user option is treated like a default ListUserOption, so the answer
	 * then comes from that default.
	 */
	private boolean isMergeRow(BillList billList) {
		ListUserOption listUserOption = billList.getListUserOption();
		if (listUserOption == null){
			listUserOption = new ListUserOption();
		}
		return listUserOption.isMergeRow();
	}

	/**
	 * Works out the finest level of the first selected row: a subentry key gives SUBENTRY, else an
	 * entry key gives ENTRY, else HEAD. For entry levels it also resolves the display name of that
	 * entity from metadata for use in prompts. If the lookup throws, the error is logged and the
	 * name stays "DEFAULT_ENTRYNAME" instead of failing the download.
	 */
	private QueryRange getQueryRange(String entityNum, ListSelectedRowCollection listSelectedData) {
		String entryEntityKey = listSelectedData.get(0).getEntryEntityKey();
		String subEntryEntityKey = listSelectedData.get(0).getSubEntryEntityKey();

		String minEntityKey = null;
		LocationLevel locationLevel = LocationLevel.HEAD;
		if(subEntryEntityKey != null){
			minEntityKey = subEntryEntityKey;
			locationLevel = LocationLevel.SUBENTRY;
		}else if(entryEntityKey != null){
			minEntityKey = entryEntityKey;
			locationLevel = LocationLevel.ENTRY;
		}

		if(LocationLevel.HEAD == locationLevel){
			return new QueryRange(null, LocationLevel.HEAD);
		} else {
			String entryName = "DEFAULT_ENTRYNAME";
			try{
				entryName = EntityMetadataCache.getDataEntityType(entityNum)
						.getAllEntities().get(minEntityKey).getDisplayName().getLocaleValue();
			}catch (Exception e){
				log.error("query entryName error : " + e);
			}
			return new QueryRange(entryName, locationLevel);
		}
	}

	/**
	 * Turns attachment panel records into DTOs: the file id becomes the URL and the record's
	 * finterid is used both as the bill key and to look up the bill number. The finterid string
	 * matches the mapping keys, which are also string forms of the bill keys.
	 */
	public List<BatchDownloadAttDto> convertBatchDownloadAttDtoList(
			Map<Object, DynamicObject> attachmentPanelDataMap, Map<String, String> billPkNumberMapping) {
		List<BatchDownloadAttDto> batchDownloadAttDtoList = new ArrayList<>(attachmentPanelDataMap.size());
		for(DynamicObject attObj : attachmentPanelDataMap.values()) {
			BatchDownloadAttDto batchDownloadAttDto = new BatchDownloadAttDto();
			batchDownloadAttDto.setFileName(attObj.getString("fattachmentname"));
			batchDownloadAttDto.setUrl(attObj.getString("ffileid"));
			batchDownloadAttDto.setFileSize(attObj.getLong("fattachmentsize"));
			String billPkId = attObj.getString("finterid");
			batchDownloadAttDto.setBillPkId(billPkId);
			batchDownloadAttDto.setBillNumber(billPkNumberMapping.get(billPkId));
			batchDownloadAttDtoList.add(batchDownloadAttDto);
		}
		return batchDownloadAttDtoList;
	}

	/**
	 * Turns the rows of one attachment field into DTOs, reading name, URL and size from the
	 * referenced "fbasedataid" object. Every DTO is tagged with the bill key passed in, even when
	 * the field sits on an entry or subentry row, so grouping and the no-attachment check work per
	 * bill.
	 */
	private List<BatchDownloadAttDto> convertBatchDownloadAttDtoList(
			DynamicObjectCollection attachmentFieldCollection, Object pkValue, Map<String, String> billPkNumberMapping) {
		List<BatchDownloadAttDto> batchDownloadAttDtoList = new ArrayList<>(attachmentFieldCollection.size());
		for(DynamicObject attEntityObj : attachmentFieldCollection) {
			BatchDownloadAttDto batchDownloadAttDto = new BatchDownloadAttDto();
			DynamicObject attObj = attEntityObj.getDynamicObject("fbasedataid");
			batchDownloadAttDto.setFileName(attObj.getString("name"));
			batchDownloadAttDto.setUrl(attObj.getString("url"));
			batchDownloadAttDto.setFileSize(attObj.getLong("size"));
			batchDownloadAttDto.setBillPkId(String.valueOf(pkValue));
			String billNo = billPkNumberMapping.get(batchDownloadAttDto.getBillPkId());
			batchDownloadAttDto.setBillNumber(billNo);
			batchDownloadAttDtoList.add(batchDownloadAttDto);
		}
		return batchDownloadAttDtoList;
	}

	/**
	 * Returns null rather than an empty array for null or empty input; otherwise it returns the
	 * String.valueOf of each element in the same order.
	 */
	private String[] convertStringArray(Object[] sourceArray) {
		if (sourceArray == null || sourceArray.length < 1) { return null;}
		String[] stringArray = new String[sourceArray.length];
		for (int i = 0; i < stringArray.length; i++) {
			stringArray[i] = String.valueOf(sourceArray[i]);
		}
		return stringArray;
	}

	/**
	 * Builds the batch download request from the DTOs, grouped by their getDirName value. It then
	 * streams the zip into a local temp file and copies that file into the temp file cache, which
	 * returns the URL handed to the browser. The streams are closed and the temp file deleted in
	 * the finally block, whether or not the download succeeded. Any exception is logged and
	 * rethrown, and continueDownload turns it into an error notification.
	 */
	private String createZip(List<BatchDownloadAttDto> attDtoList, String entityNum) throws IOException {
		Map<String, List<BatchDownloadAttDto>> dirMapping = groupAttDtoListForDir(attDtoList);
		FileService service = FileServiceFactory.getAttachmentFileService();
		TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
		String zipFileName = genZipFileName(entityNum);
		BatchDownloadRequest attachReq = new BatchDownloadRequest(zipFileName);
		BatchDownloadRequest.Dir[] attDirs = new BatchDownloadRequest.Dir[dirMapping.size()];

		int dirIndex = 0;
		for (Map.Entry<String, List<BatchDownloadAttDto>> dirMappingEntry : dirMapping.entrySet()) {
			String dirName = dirMappingEntry.getKey();
			List<BatchDownloadAttDto> batchDownloadAttDtoList = dirMappingEntry.getValue();
			BatchDownloadRequest.Dir dir = new BatchDownloadRequest.Dir(dirName);
			BatchDownloadRequest.File[] files = new BatchDownloadRequest.File[batchDownloadAttDtoList.size()];
			for (int i = 0; i < batchDownloadAttDtoList.size(); i++) {
				BatchDownloadAttDto attDto = batchDownloadAttDtoList.get(i);
				String url = attDto.getUrl();
				String fileName = batchDownloadAttDtoList.get(i).getFileName();
				BatchDownloadRequest.File file = new BatchDownloadRequest.File(fileName, url);
				files[i] = file;
				dir.setFiles(files);
			}
			attDirs[dirIndex] = dir;
			dirIndex++;
		}
		// Each group becomes one folder of the zip, so same-named files of different bills stay apart.
		attachReq.setDirs(attDirs);

		FileOutputStream fos = null;
		FileInputStream fin = null;
		File temp = null;
		String urlResult;
		try {
			// The current millisecond time in the prefix keeps concurrent downloads from sharing a
			// file name, on top of the unique suffix createTempFile adds.
			temp = File.createTempFile("BatchDownloadAttachment" + System.currentTimeMillis(), ".zip");
			fos = new FileOutputStream(temp);
			service.batchDownload(attachReq, fos, null);
			fin = new FileInputStream(temp);
			// The same 7200 timeout is used for the cached zip and for its permission entry in
			// cacheTempFilePermissionParam.
			urlResult = tempFileCache.saveAsFullUrl(zipFileName, fin, 7200);
			// Registers the permission parameters right after the URL exists, so the cache entry
			// is keyed by the same temp file id the URL carries.
			cacheTempFilePermissionParam(urlResult, entityNum);
		} catch (Exception e) {
			log.error(e);
			throw e;
		} finally {
			if (fos != null) {
				safeOPClose(fos);
			}
			if (fin != null) {
				safeIPClose(fin);
			}
			FileSecurityUtil.safeDeleteFile(temp);
		}
		return urlResult;
	}
	
	/**
	 * Closes the input stream and logs an IOException instead of throwing it, so a close failure
	 * in createZip's finally block cannot hide the original error.
	 */
	public static void safeIPClose(FileInputStream fis) {
		if(fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
	            log.error(e);
			}
		}
	}
	
	/**
	 * Output stream counterpart of safeIPClose, with the same logging of close failures.
	 */
	public static void safeOPClose(FileOutputStream fos) {		
		if(fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
                log.error(e);
			}
		}
	}

	/**
	 * Reads the "id" parameter from the temp file URL and stores the permission map as JSON under
	 * "TempFileCheckId:" plus that id in the distributed cache.
	 */
	private void cacheTempFilePermissionParam(String tempFileUrl, String entityNum) {
		String tempFileId = UrlUtil.getParam(tempFileUrl, "id");
		Map<String, Object> refEntityMap = createPermissionEntityMap(entityNum);

		redisCache.put("TempFileCheckId:" + tempFileId, SerializationUtils.toJsonString(refEntityMap), 7200);
	}

	/**
	 * Single source of the entity, app id and permission item map, used both for the check before
	 * building the zip and for the entry cached with it, so both describe the same permission. The
	 * app id comes from the current view's show parameter, so this needs a live view.
	 */
	private Map<String, Object> createPermissionEntityMap(String entityNum) {
		Map<String, Object> refEntityMap = new HashMap<>(16);
		refEntityMap.put("entityNum", entityNum);
		refEntityMap.put("appId", this.getView().getFormShowParameter().getServiceAppId());
		refEntityMap.put("permItem", "2NJ5XVVCMBCL");
		return refEntityMap;
	}

	/**
	 * Keeps the DTOs in their original order within each group; the order of the groups themselves
	 * follows HashMap iteration and is not fixed.
	 */
	private Map<String, List<BatchDownloadAttDto>> groupAttDtoListForDir(List<BatchDownloadAttDto> attDtoList) {
		Map<String, List<BatchDownloadAttDto>> dirMapping = new HashMap<>(16);
		for (BatchDownloadAttDto attDto : attDtoList) {
			String dirName = attDto.getDirName();
			if (!dirMapping.containsKey(dirName)) {
				List<BatchDownloadAttDto> batchDownloadAttDtoList = new ArrayList<>(10);
				dirMapping.put(dirName, batchDownloadAttDtoList);
			}
			dirMapping.get(dirName).add(attDto);
		}
		return dirMapping;
	}
	
	/**
	 * A name counts as usable only when it is longer than five characters, for example "A.B.zip"
	 * with seven.
	 */
	public boolean checkZipLength(String name) {
		return name.length()>5;
	}

	/**
	 * Uses the organisation-based name from getZipName when checkZipLength accepts it. Otherwise
	 * it builds a localized "<form caption>_..._<MMddHHmmss>.zip" name. If the form config cannot
	 * be read, the error is logged and the caption part is formatted from a null billName.
	 */
	private String genZipFileName(String entityNum){
		String zipName = getZipName();
		if(checkZipLength(zipName)){
			return zipName;
		}
		String billName = null;
		FormConfig formConfig = null;
		try {
			formConfig = FormMetadataCache.getFormConfig(entityNum);
			if (formConfig != null){
				billName = formConfig.getCaption().getLocaleValue();
			}
		} catch (Exception e) {
			log.error("genZipFileName error is " + e);
		}
		String dateStr = new SimpleDateFormat("MMddHHmmss")
				.format(new Date());
		return String.format(ResManager.loadKDString("%1$s_批量下载附件_%2$s.zip", "BatchDownloadAttachment_8", BOS_ATTACHMENT),
				billName, dateStr);
	}

	/**
	 * Scans every entity of the form's metadata and records one relation per attachment field. A
	 * header field leaves both entry keys null. An entry field sets the entry key and name. A
	 * subentry field sets the subentry key and name and takes the entry key and name from its
	 * parent entity. The subentry test must come first, which suggests SubEntryType is a more
	 * specific kind of EntryType.
	 */
	private List<AttachmentEntityRelation> queryAttEntityRelationList(String entityNum) {
		List<AttachmentEntityRelation> attEntityRelationList = new ArrayList<>(10);
		Map<String, EntityType> allEntities = EntityMetadataCache.getDataEntityType(entityNum).getAllEntities();
		for (Map.Entry<String, EntityType> entityEntry : allEntities.entrySet()) {
			EntityType entityType = entityEntry.getValue();
			Map<String, IDataEntityProperty> fields = entityType.getFields();
			for (Map.Entry<String, IDataEntityProperty> itemEntry : fields.entrySet()) {
				IDataEntityProperty property = itemEntry.getValue();
				if (property instanceof AttachmentProp) {
					String entryEntityKey = null;
					String entryEntityName = null;
					String subEntryEntityKey = null;
					String subEntryEntityName = null;
					// 分录：是分录/二级分录，则获取分录name
					if (entityType instanceof SubEntryType) {
						subEntryEntityKey = entityType.getName();
						subEntryEntityName = entityType.getDisplayName().getLocaleValue();
						entryEntityKey = entityType.getParent().getName();
						entryEntityName = entityType.getParent().getDisplayName().getLocaleValue();
					} else if (entityType instanceof EntryType) {
						entryEntityKey = entityType.getName();
						entryEntityName = entityType.getDisplayName().getLocaleValue();
					}
					AttachmentEntityRelation relation = new AttachmentEntityRelation(property.getName(),
							entityNum, entryEntityKey, entryEntityName, subEntryEntityKey, subEntryEntityName);
					attEntityRelationList.add(relation);
				}
			}
		}
		return attEntityRelationList;
	}

	/**
	 * Keeps the relations at the requested level whose main, entry or subentry key equals the
	 * given key. For example, at HEAD level the form number matches the main entity key, and at
	 * ENTRY level the entry key matches the entry entity key.
	 */
	private List<AttachmentEntityRelation> queryAttRelationOfEntity(
			String entityKey, LocationLevel locationLevel, List<AttachmentEntityRelation> attEntityRelationList) {
		List<AttachmentEntityRelation> result = new ArrayList<>(attEntityRelationList.size());
		for (AttachmentEntityRelation attEntityRelation : attEntityRelationList) {
			if (locationLevel == attEntityRelation.getAttLocationLevel()) {
				if (entityKey.equals(attEntityRelation.getMainEntityKey())
						|| entityKey.equals(attEntityRelation.getEntryEntityKey())
						|| entityKey.equals(attEntityRelation.getSubEntryEntityKey())) {
					result.add(attEntityRelation);
				}
			}
		}
		return result;
	}

    /**
     * Falls back to the literal "BILLNO" when no number property is found or its value is null.
     * For base data the number property is looked up only when a name property is configured. For
     * bills the property named by getBillNo is used.
     */
    public String getBillNo(DynamicObject dataEntity) {
        String billNo = "BILLNO";
        IDataEntityProperty billNoProp = null;
        IDataEntityType dType = dataEntity.getDataEntityType();
        if (dType instanceof BasedataEntityType) {
            BasedataEntityType mainType = (BasedataEntityType) dType;
            if (StringUtils.isNotBlank(mainType.getNameProperty())) {
                billNoProp = mainType.findProperty(mainType.getNumberProperty());
            }
        } else if (dType instanceof BillEntityType) {
            BillEntityType mainType = (BillEntityType) dType;
            if (StringUtils.isNotBlank(mainType.getBillNo())) {
                billNoProp = mainType.findProperty(mainType.getBillNo());
            }
        }
        if (billNoProp == null) {
            return billNo;
        }
        Object value = billNoProp.getValue(dataEntity);
        if (value == null) {
            return billNo;
        }
        billNo = value.toString();
        return billNo;
    }

	/**
	 * Chooses the confirm text from the merge mode, the query level and whether some bills have no
	 * attachments. The entry name fills both placeholders for ENTRY and SUBENTRY. detailMsg is
	 * shown as the detail list, and the operate option JSON is passed along as the box's custom
	 * parameter.
	 */
	private void showConfirm(boolean mergeRow, QueryRange queryRange,
							 ConfirmCallBackListener confirmCallBacks, String detailMsg) {
		String msg = "";
		boolean hasNodataForSelect = StringUtils.isNotBlank(detailMsg);
		if(mergeRow) {
			msg = hasNodataForSelect ?
					ResManager.loadKDString("勾选单据中存在以下无附件的单据，是否要下载其余单据的附件？", "BatchDownloadAttachment_12", BOS_ATTACHMENT) :
					ResManager.loadKDString("是否要下载勾选单据的所有附件？", "BatchDownloadAttachment_1", BOS_ATTACHMENT);
		} else if (queryRange.getLocationLevel() == LocationLevel.HEAD) {
			msg = hasNodataForSelect ?
					ResManager.loadKDString("以下单据的单据头无附件，是否要下载其余单据头的附件？", "BatchDownloadAttachment_13", BOS_ATTACHMENT) :
					ResManager.loadKDString("是否要下载勾选单据头的所有附件？", "BatchDownloadAttachment_2", BOS_ATTACHMENT);
		} else if(queryRange.getLocationLevel() == LocationLevel.ENTRY) {
			msg = hasNodataForSelect ?
					String.format(ResManager.loadKDString("以下单据的%1$s无附件，是否要下载其余%2$s的附件？",
							"BatchDownloadAttachment_14", BOS_ATTACHMENT),
							queryRange.getEntryName(), queryRange.getEntryName()) :
					String.format(ResManager.loadKDString("是否要下载勾选的%s的所有附件？", "BatchDownloadAttachment_3", BOS_ATTACHMENT),
							queryRange.getEntryName());
		} else if(queryRange.getLocationLevel() == LocationLevel.SUBENTRY) {
			msg = hasNodataForSelect ?
					String.format(ResManager.loadKDString("以下单据的%1$s无附件，是否要下载其余%2$s的附件？",
							"BatchDownloadAttachment_14", BOS_ATTACHMENT),
							queryRange.getEntryName(), queryRange.getEntryName()) :
					String.format(ResManager.loadKDString("是否要下载勾选的%s的所有附件？", "BatchDownloadAttachment_3", BOS_ATTACHMENT),
							queryRange.getEntryName());
		}
		this.getView().showConfirm(msg, detailMsg, MessageBoxOptions.OKCancel, ConfirmTypes.Default,  confirmCallBacks,
				null, SerializationUtils.toJsonString(confirmCallBacks.getOperateOption()));
	}

	/**
	 * Shows a tip rather than an error when nothing can be downloaded; the ENTRY and SUBENTRY
	 * levels share one text with the entry name filled in.
	 */
	public void showNoDataMessage(boolean mergeRow, QueryRange queryRange) {
		String msg = "";
		if(mergeRow) {
			msg = String.format(ResManager.loadKDString( "勾选单据上不存在附件，请重新选择。", "BatchDownloadAttachment_4", BOS_ATTACHMENT), queryRange.getEntryName());
		} else if (queryRange.getLocationLevel() == LocationLevel.HEAD) {
			msg = ResManager.loadKDString( "勾选的单据头上不存在附件，请重新选择。", "BatchDownloadAttachment_5", BOS_ATTACHMENT);
		} else if(queryRange.getLocationLevel() == LocationLevel.ENTRY || queryRange.getLocationLevel() == LocationLevel.SUBENTRY) {
			msg = String.format(ResManager.loadKDString("勾选的%s上不存在附件，请重新选择。", "BatchDownloadAttachment_6", BOS_ATTACHMENT) ,queryRange.getEntryName());
		}
		this.getView().showTipNotification(msg);
	}

	/**
	 * Handles only the CONTINUE_DOWNLOAD box. It rebuilds the entity number and DTO list from the
	 * page cache entry written by prepareConfirmCallBackListener, and it stops quietly when that
	 * entry is blank. The download proceeds only for the Yes result.
	 */
	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		if (!CONTINUE_DOWNLOAD.equals(e.getCallBackId())) {
			return;
		}
		String callBackParamMapString = this.getPageCache().get(BATCHDOWNLOAD_ATTDTOLIST);
		if (StringUtils.isBlank(callBackParamMapString)) {
			return;
		}
		Map<String, String> callBackParamMap = SerializationUtils.fromJsonString(callBackParamMapString, Map.class);
		String billFormId = callBackParamMap.get(BILL_FORM_ID);
		String attDtoListString = callBackParamMap.get(BATCHDOWNLOAD_ATTDTOLIST);
		List<BatchDownloadAttDto> batchDownloadAttDtoList =
				SerializationUtils.fromJsonStringToList(attDtoListString, BatchDownloadAttDto.class);
		if (CONTINUE_DOWNLOAD.equals(e.getCallBackId()) && e.getResult() == MessageBoxResult.Yes) {
			continueDownload(billFormId, batchDownloadAttDtoList);
		}
	}
	
	/**
	 * Rebinds the plugin to the view carried by the event; nothing else is done with the returned
	 * data.
	 */
	@Override  
    public void closedCallBack(ClosedCallBackEvent event) {  
        if (null == event.getView()) {  
            return;  
        }
        this.setView(event.getView());
  
        Object returnData = event.getReturnData();  
        if(returnData == null) {
        	return;
        }
    }

	/**
	 * The permission check runs before any file is fetched. A failed check shows the no-permission
	 * tip built for the same entity and permission item. A zip failure shows a generic error after
	 * logging. Only a successful build reaches view.download.
	 */
	public void continueDownload(String billFormId, List<BatchDownloadAttDto> batchDownloadAttDtoList) {
		if (!preCheckPermission(billFormId)) {
			this.getView()
					.showErrorNotification(FilePremissionUtil.genNoPermissionTips(billFormId, "2NJ5XVVCMBCL"));
			return;
		}
		String zipFullUrl = null;
		try {
			zipFullUrl = createZip(batchDownloadAttDtoList, billFormId);
		} catch (Exception e) {
			log.error("生成文件失败： " + e);
			String msg = ResManager.loadKDString("生成ZIP文件失败，请查日志分析。", "BatchDownloadAttachment_7", BOS_ATTACHMENT);
			this.getView().showErrorNotification(msg);
			return;
		}
		this.getView().download(zipFullUrl);
	}

	/**
	 * Starts as permitted and turns false only when checkPerm says no, or when a KDException is
	 * recognised as a no-permission error. Other KDExceptions are logged and leave the result as
	 * permitted.
	 */
	private boolean preCheckPermission(String entityNum) {
		boolean hasPermission = true;
		List<Map<String, Object>> refEntityList = new ArrayList<>(1);
		refEntityList.add(createPermissionEntityMap(entityNum));
		try {
			if (!this.checkPerm(refEntityList)) {
				hasPermission = false;
			}
		} catch (KDException e) {
			log.error(e);
			if (AttachExceptionHandler.noPermissionException(e)) {
				hasPermission = false;
			}
		}

		return hasPermission;
	}

 	/**
 	 * Public and separate from preCheckPermission so the permission decision can be overridden; it
 	 * passes the reference entity list straight to FilePremissionUtil.
 	 */
 	public boolean checkPerm(List<Map<String,Object>> refEntityList){
		return FilePremissionUtil.hasEntityPermission(refEntityList);
	}

	/**
	 * Merged-row mode: loads the selected bills once, then reads their attachment panel records in
	 * one query. It then walks every attachment relation at all three levels, through every entry
	 * and subentry row regardless of which rows are shown. Every DTO is tagged with the owning
	 * bill's key.
	 */
	private void downloadForAll(List<BatchDownloadAttDto> batchDownloadAttDtoList, String billFormId,
								Object[] primaryKeyValues, String[] pkValues, List<AttachmentEntityRelation> attEntityRelationList,
								Map<String, String> billPkNumberMapping) {
		// 1.查询勾选的单据
		QFilter queryDataFilter = new QFilter("id", "in", primaryKeyValues);
		Map<Object, DynamicObject> billDataMap = BusinessDataServiceHelper.
				loadFromCache(billFormId, new QFilter[] {queryDataFilter});

		// 2.查询附件面板的附件（一次）
		QFilter qFilter = new QFilter("fbilltype", "=", billFormId)
				.and(new QFilter("finterid", "in", pkValues));
		Map<Object, DynamicObject> attachmentPanelDataMap = BusinessDataServiceHelper.
				loadFromCache("bos_attachment", "finterid,ffileid,fattachmentname,fattachmentsize", new QFilter[]{qFilter});
		batchDownloadAttDtoList.addAll(convertBatchDownloadAttDtoList(attachmentPanelDataMap, billPkNumberMapping));

		// 3.查询附件字段的附件
		for (Map.Entry<Object, DynamicObject> billEntry : billDataMap.entrySet()) {
			DynamicObject bill = billEntry.getValue();
			for(AttachmentEntityRelation relation : attEntityRelationList) {
				LocationLevel locationLevel = relation.getAttLocationLevel();
				if (locationLevel == LocationLevel.HEAD) {
					DynamicObjectCollection attFieldCollection = bill.getDynamicObjectCollection(relation.getAttKey());
					batchDownloadAttDtoList.addAll(convertBatchDownloadAttDtoList(attFieldCollection, bill.getPkValue(), billPkNumberMapping));
				} else if (locationLevel == LocationLevel.ENTRY) {
					DynamicObjectCollection entryBillCollection = bill.getDynamicObjectCollection(relation.getEntryEntityKey());
					for (DynamicObject entryBill : entryBillCollection) {
						DynamicObjectCollection attFieldCollection = entryBill.getDynamicObjectCollection(relation.getAttKey());
						batchDownloadAttDtoList.addAll(convertBatchDownloadAttDtoList(attFieldCollection, bill.getPkValue(), billPkNumberMapping));
					}
				} else if(locationLevel == LocationLevel.SUBENTRY) {
					DynamicObjectCollection entryBillCollection = bill.getDynamicObjectCollection(relation.getEntryEntityKey());
					for (DynamicObject entryBill : entryBillCollection) {
						DynamicObjectCollection subEntryBillCollection = entryBill.getDynamicObjectCollection(relation.getSubEntryEntityKey());
						for (DynamicObject subEntryBill : subEntryBillCollection) {
							DynamicObjectCollection attFieldCollection = subEntryBill.getDynamicObjectCollection(relation.getAttKey());
							batchDownloadAttDtoList.addAll(convertBatchDownloadAttDtoList(attFieldCollection, bill.getPkValue(), billPkNumberMapping));
						}
					}
				}
			}
		}
	}

	/**
	 * Header level: keeps only header attachment fields, whose main entity key is the form number.
	 * It stops with a no-data message when there are none or no bills load. Otherwise it adds the
	 * panel attachments of all selected bills and each bill's header attachment fields. Only this
	 * level and the merged mode read the attachment panel.
	 */
	private boolean downloadForBillHead(List<BatchDownloadAttDto> batchDownloadAttDtoList, String billFormId,
										List<AttachmentEntityRelation> attEntityRelationList, QueryRange queryRange,
										boolean mergeRow, Object[] primaryKeyValues, String[] pkValues,
										Map<String, String> billPkNumberMapping) {
		List<AttachmentEntityRelation> attachmentEntityRelations = queryAttRelationOfEntity(
				billFormId, LocationLevel.HEAD, attEntityRelationList);
		QFilter queryDataFilter = new QFilter("id", "in", primaryKeyValues);
		Map<Object, DynamicObject> billDataMap = BusinessDataServiceHelper.
				loadFromCache(billFormId, new QFilter[] {queryDataFilter});
		if(CollectionUtils.isEmpty(attachmentEntityRelations) || billDataMap == null || billDataMap.size() == 0) {
			showNoDataMessage(mergeRow, queryRange);
			return false;
		}

		// 查询附件面板的附件（一次）
		QFilter qFilter = new QFilter("fbilltype", "=", billFormId)
				.and(new QFilter("finterid", "in", pkValues));
		Map<Object, DynamicObject> attachmentPanelDataMap = BusinessDataServiceHelper.
				loadFromCache("bos_attachment", "finterid,ffileid,fattachmentname,fattachmentsize", new QFilter[] {qFilter});
		batchDownloadAttDtoList.addAll(convertBatchDownloadAttDtoList(attachmentPanelDataMap, billPkNumberMapping));

		// 查询附件字段的附件
		for (Map.Entry<Object, DynamicObject> billEntry : billDataMap.entrySet()) {
			DynamicObject bill = billEntry.getValue();
			for(AttachmentEntityRelation relation : attachmentEntityRelations) {
				DynamicObjectCollection attFieldCollection = bill.getDynamicObjectCollection(relation.getAttKey());
				batchDownloadAttDtoList.addAll(convertBatchDownloadAttDtoList(attFieldCollection, bill.getPkValue(), billPkNumberMapping));
			}
		}
		return true;
	}

	/**
	 * Entry level: loads every bill that owns one of the selected entry rows. Because a loaded
	 * bill holds all of its entries, entryPKList then restricts the walk to the selected rows. For
	 * example, selecting entries 11 and 12 of a bill with entries 11, 12 and 13 reads attachment
	 * fields of 11 and 12 only. The attachment panel is not read at this level.
	 */
	private boolean downloadForEntryEntity(List<BatchDownloadAttDto> batchDownloadAttDtoList, String billFormId,
										   List<AttachmentEntityRelation> attEntityRelationList, QueryRange queryRange,
										   boolean mergeRow, String entryEntityKey, Object[] entryPKIds,
										   List<Object> entryPKList, Map<String, String> billPkNumberMapping) {
		List<AttachmentEntityRelation> attachmentEntityRelations = queryAttRelationOfEntity(
				entryEntityKey, LocationLevel.ENTRY, attEntityRelationList);

		QFilter queryDataFilter = new QFilter(entryEntityKey + ".id", "in", entryPKIds);
		Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.
				loadFromCache(billFormId, new QFilter[] {queryDataFilter});
		if(CollectionUtils.isEmpty(attachmentEntityRelations) || objectDynamicObjectMap == null || objectDynamicObjectMap.size() == 0) {
			showNoDataMessage(mergeRow, queryRange);
			return false;
		}

		for (Map.Entry<Object, DynamicObject> billEntry : objectDynamicObjectMap.entrySet()) {
			DynamicObject bill = billEntry.getValue();
			DynamicObjectCollection entryBillCollection = bill.getDynamicObjectCollection(entryEntityKey);
			for(DynamicObject entryBill : entryBillCollection) {
				if (!entryPKList.contains(entryBill.getPkValue())) {
					continue;
				}
				for(AttachmentEntityRelation relation : attachmentEntityRelations) {
					DynamicObjectCollection attFieldCollection = entryBill.getDynamicObjectCollection(relation.getAttKey());
					batchDownloadAttDtoList.addAll(convertBatchDownloadAttDtoList(attFieldCollection, bill.getPkValue(), billPkNumberMapping));
				}
			}
		}
		return true;
	}

	/**
	 * Subentry level: works like the entry level, filtering first the entry rows by entryPKList
	 * and then their subentry rows by subEntryPKList. Only attachment fields defined on that
	 * subentry are read.
	 */
	private boolean downloadForSubEntryEntity(List<BatchDownloadAttDto> batchDownloadAttDtoList,
											  String billFormId, List<AttachmentEntityRelation> attEntityRelationList,
											  QueryRange queryRange, boolean mergeRow, String entryEntityKey,
											  String subEntryEntityKey, Object[] subEntryPKIds,
											  List<Object> entryPKList, List<Object> subEntryPKList,
											  Map<String, String> billPkNumberMapping) {
		List<AttachmentEntityRelation> attachmentEntityRelations = queryAttRelationOfEntity(
				subEntryEntityKey, LocationLevel.SUBENTRY, attEntityRelationList);

		// The filter path "entry.subentry.id" finds the bills owning any selected subentry row.
		QFilter queryDataFilter = new QFilter(entryEntityKey + "." +
				subEntryEntityKey + ".id", "in", subEntryPKIds);
		Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.
				loadFromCache(billFormId, new QFilter[] {queryDataFilter});
		if(CollectionUtils.isEmpty(attachmentEntityRelations) || objectDynamicObjectMap == null || objectDynamicObjectMap.size() == 0) {
			showNoDataMessage(mergeRow, queryRange);
			return false;
		}

		for (Map.Entry<Object, DynamicObject> billEntry : objectDynamicObjectMap.entrySet()) {
			DynamicObject bill = billEntry.getValue();
			DynamicObjectCollection entryBillCollection = bill.getDynamicObjectCollection(entryEntityKey);
			for(DynamicObject entryBill : entryBillCollection) {
				if (!entryPKList.contains(entryBill.getPkValue())) {
					continue;
				}
				DynamicObjectCollection subEntryBillCollection = entryBill.getDynamicObjectCollection(subEntryEntityKey);
				for(DynamicObject subEntryBill : subEntryBillCollection) {
					if (!subEntryPKList.contains(subEntryBill.getPkValue())) {
						continue;
					}
					for(AttachmentEntityRelation relation : attachmentEntityRelations) {
						DynamicObjectCollection attFieldCollection = subEntryBill.getDynamicObjectCollection(relation.getAttKey());
						batchDownloadAttDtoList.addAll(convertBatchDownloadAttDtoList(attFieldCollection, bill.getPkValue(), billPkNumberMapping));
					}
				}
			}
		}
		return true;
	}

	/**
	 * An empty list shows the level-specific no-data tip. Otherwise the count is checked before
	 * the size, and the size is not checked when the count already fails.
	 */
	private boolean checkBeforeCreateZip(List<BatchDownloadAttDto> batchDownloadAttDtoList,
										 boolean mergeRow, QueryRange queryRange) {
		// 没有可下载的附件时提示，否则校验文件数量和文件大小
		if (CollectionUtils.isEmpty(batchDownloadAttDtoList)) {
			showNoDataMessage(mergeRow, queryRange);
			return false;
		}
		return checkFileCount(batchDownloadAttDtoList) && checkFileSize(batchDownloadAttDtoList);
	}

	/**
	 * The limit is inclusive: 1000 files pass, 1001 fail with a tip that reports the actual count.
	 */
	private boolean checkFileCount(List<BatchDownloadAttDto> batchDownloadAttDtoList) {
		int totalCount = batchDownloadAttDtoList.size();
		if (totalCount > 1000) {
			this.getView().showTipNotification(String.format(
					ResManager.loadKDString(
							"选择下载的文件总数为%1$s，超出单次下载文件总数最大值1000个，下载失败，建议您分批下载。",
							"BatchDownloadAttachment_10", BOS_ATTACHMENT), totalCount));
			return false;
		}
		return true;
	}

	/**
	 * Sums the stored file sizes, in bytes, and compares them with the limit in megabytes times
	 * 1024 times 1024, computed as a long. For example, a limit of 1024 gives 1,073,741,824 bytes,
	 * and a total of 1,610,612,736 bytes fails with 1536 reported. The reported megabytes are
	 * rounded down by integer division. A limit of 0 skips the check.
	 */
	private boolean checkFileSize(List<BatchDownloadAttDto> batchDownloadAttDtoList) {
		long fileSizeLimit = getBatchDownloadFileSizeLimit();
		if (fileSizeLimit == 0) {
			return true;
		}

		long totalFileSize = 0;
		for (BatchDownloadAttDto batchDownloadAttDto : batchDownloadAttDtoList) {
			totalFileSize += batchDownloadAttDto.getFileSize();
		}
		if (totalFileSize > fileSizeLimit*1024*1024) {
			String msg = String.format(ResManager.loadKDString("选择下载的文件大小为%1$sMB，超出单次文件下载最大值%2$sMB，下载失败，建议您分批下载，或前往公共设置-系统参数-附件图片参数-附件下载限制-附件批量下载大小限制修改设置值。",
					"BatchDownloadAttachment_11", BOS_ATTACHMENT),
					totalFileSize/1024/1024, fileSizeLimit);
			this.getView().showTipNotification(msg);
			return false;
		}
		return true;
	}

	/**
	 * Reads the public system parameter "maxdownloadsize" in megabytes. A missing value or "0"
	 * becomes 1024, and any other value is parsed with Long.parseLong, which throws on non-numeric
	 * text.
	 */
	private long getBatchDownloadFileSizeLimit() {
		Object sizeMb = DispatchServiceHelper.invokeBOSService("SystemParamService",
				"loadPublicParameterFromCache", new Object[]{"maxdownloadsize"});
		if(sizeMb == null || "0".equals(sizeMb.toString())) {
			return 1024;
		}
		return Long.parseLong(String.valueOf(sizeMb));
	}

	/**
	 * Builds "<centralserialnumber>.<ffirmname>.zip" from the organisation info of the
	 * SubmitOrgSettingEntity service. The firm name is cut to its first 50 characters, so a
	 * 60-character name keeps only 50. With no submitting organisation both parts are empty, so
	 * checkZipLength refuses "..zip".
	 */
	private String getZipName() {
		Map<String,String> orgInfo = EntityFactory.getService(SubmitOrgSettingEntity.class).getOrgInfo();
		String serialNumber = "";
		String orgName = "";
		if (orgInfo != null && !orgInfo.isEmpty()) {
			serialNumber = orgInfo.get("centralserialnumber");
			orgName = orgInfo.get("ffirmname");
		}
		if(orgName.length()>50) {
			orgName = orgName.substring(0, 50);
		}
		return serialNumber + "." + orgName +".zip";
	}
}
