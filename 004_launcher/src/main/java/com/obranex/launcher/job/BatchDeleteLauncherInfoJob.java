/*
 * Runs on a schedule to delete directories that are marked for removal, once the client reports
 * ready. It first moves every READY_TO_DELETE row to DELETING, then starts one asynchronous
 * FileService deletion per DELETING path. The futures are chained pairwise, so their result
 * strings join into one comma-separated string, which is split back into paths. Those returned
 * paths have their rows removed, and any DELETING path not returned is set back to NORMAL. This
 * step runs in whenComplete after deleteLauncherInfo has already returned, so the scheduler thread
 * does not wait for the file work.
 */
package com.obranex.launcher.job;

import com.obranex.launcher.configuration.JobConfig;
import com.obranex.launcher.constant.LauncherInfoStatusEnum;
import com.obranex.launcher.repository.LauncherInfoRepository;
import com.obranex.launcher.service.FileService;
import com.obranex.launcher.sqlite.LauncherInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class BatchDeleteLauncherInfoJob {

    private static final Logger log = LoggerFactory.getLogger(BatchDeleteLauncherInfoJob.class);

    @Resource
    private LauncherInfoRepository launcherInfoRepository;

    @Resource
    private FileService fileService;

    /**
     * Supplies the ready flag that each run checks before doing any work.
     */
    @Resource
    private JobConfig jobConfig;

    /**
     * 每 50 s 执行一次
     */
    @Scheduled(fixedRate = 50000L)
    public void deleteLauncherInfo() {
        // When the flag is false, no database rows or directories are touched, and the next
        // fixed-rate run checks again.
        if (!jobConfig.getReady()) {
            log.info("Client Not ready");
            return;
        }
        log.info("Job running");
        List<String> readyToDeletePaths = readyToDeletePaths();
        log.debug("ready to delete paths: {}", readyToDeletePaths);
        // 更新数据库状态为删除中，防止重复获取要删除的目录
        List<String> deletingPaths = updateDeleting(readyToDeletePaths);
        // With no DELETING rows, the run ends after the status update and starts no futures.
        if (CollectionUtils.isNotEmpty(deletingPaths)) {
            log.debug("deleting paths: {}", deletingPaths);
            // 批量删除
            List<CompletableFuture<String>> tasks = new ArrayList<>();
            for (String path : deletingPaths) {
                // There is one future per path, in the same order as deletingPaths, and that order
                // sets the order of the joined result.
                tasks.add(fileService.deleteDirAsync(path));
            }
            // 组合所有 CompletableFuture，结果以逗号拼接
            if (CollectionUtils.isNotEmpty(tasks)) {
                // Example: futures completing with "a", "b" and "c" reduce to ((a+b)+c), a future
                // of "a,b,c". If any future in the chain fails, the combined one fails too.
                BinaryOperator<CompletableFuture<String>> completableFutureBinaryOperator = (pre, current) -> pre.thenCombineAsync(current, (preResult, currentResult) -> preResult.concat(",").concat(currentResult));
                // tasks was checked to be non-empty just above, so reduce always yields a value
                // here.
                CompletableFuture<String> completableFuture = tasks.stream().reduce(completableFutureBinaryOperator).orElseThrow(RuntimeException::new);
                completableFuture.whenComplete((result, error) -> {
                    // A null or blank result, as when the combined future failed, changes no rows.
                    // The paths stay in DELETING, and the next run's DELETING query returns them
                    // again.
                    if (StringUtils.isNotBlank(result)) {
                        List<String> deletedPaths = Arrays.asList(result.split(","));
                        log.info("has delete dir paths: {}", deletedPaths);
                        // 删除成功的从数据库删除
                        delete(deletedPaths);
                        // 删除失败的
                        List<String> deleteFailurePaths = new ArrayList<>(CollectionUtils.subtract(deletingPaths, deletedPaths));
                        log.info("back delete failure db paths: {}", deleteFailurePaths);
                        // 删除失败的变更为正常
                        updateReadyToNormal(deleteFailurePaths);
                        // This re-queries the rows still in READY_TO_DELETE, such as ones marked
                        // while this batch was running, and logs their count.
                        List<String> deletingToReadyDeletePaths = readyToDeletePaths();
                        log.info("ready to delete paths: {}", deletingToReadyDeletePaths);
                        log.info("failure delete paths: {}, update ready state paths :{}", deleteFailurePaths.size(), deletingToReadyDeletePaths.size());
                    }
                });
            }
        }
    }

    /**
     * 待删除的 path 列表
     *
     * @return
     */
    public List<String> readyToDeletePaths() {
        // A LauncherInfo with only the status code set is passed as the selectAll condition, and
        // only each row's path is kept.
        LauncherInfo where = LauncherInfo.builder().statusCode(LauncherInfoStatusEnum.READY_TO_DELETE.getCode()).build();
        return launcherInfoRepository.selectAll(where).stream().map(LauncherInfo::getPath).collect(Collectors.toList());
    }

    /**
     * 待删除的目录 path 批量更新为删除中
     *
     * @param readyToDeletePaths
     * @return
     */
    public List<String> updateDeleting(List<String> readyToDeletePaths) {
        // Each path is updated on its own, with a condition that holds only the path. A null or
        // empty list skips the updates but still runs the query below.
        if (CollectionUtils.isNotEmpty(readyToDeletePaths)) {
            LauncherInfo setter = LauncherInfo.builder().statusCode(LauncherInfoStatusEnum.DELETING.getCode()).build();
            readyToDeletePaths.forEach(path -> {
                LauncherInfo info = launcherInfoRepository.update(setter, LauncherInfo.builder().path(path).build());
            });
        }
        // This is the same shape of query as readyToDeletePaths, but on DELETING, so it returns
        // every row in that state and not just the ones updated above.
        LauncherInfo where = LauncherInfo.builder().statusCode(LauncherInfoStatusEnum.DELETING.getCode()).build();
        return launcherInfoRepository.selectAll(where).stream().map(LauncherInfo::getPath).collect(Collectors.toList());
    }

    /**
     * 从数据库删除成功批量删除后的记录
     *
     * @param hasDeletedPaths
     */
    public void delete(List<String> hasDeletedPaths) {
        // Rows are removed one path at a time. A null or empty list does nothing.
        if (CollectionUtils.isNotEmpty(hasDeletedPaths)) {
            hasDeletedPaths.forEach(path -> {
                LauncherInfo info = launcherInfoRepository.deleteOne(LauncherInfo.builder().path(path).build());
            });
        }

    }

    /**
     * 删除失败的由删除中变更为正常
     *
     * @param deleteFailedPaths
     * @return
     */
    public List<String> updateReadyToNormal(List<String> deleteFailedPaths) {
        // There is no null check here. The only caller passes a list built by
        // CollectionUtils.subtract, which is never null.
        LauncherInfo setter = LauncherInfo.builder().statusCode(LauncherInfoStatusEnum.NORMAL.getCode()).build();
        deleteFailedPaths.forEach(path -> {
            LauncherInfo info = launcherInfoRepository.update(setter, LauncherInfo.builder().path(path).build());
        });
        // The result is the current READY_TO_DELETE paths, which is the same query that
        // readyToDeletePaths runs.
        LauncherInfo where = LauncherInfo.builder().statusCode(LauncherInfoStatusEnum.READY_TO_DELETE.getCode()).build();
        return launcherInfoRepository.selectAll(where).stream().map(LauncherInfo::getPath).collect(Collectors.toList());
    }


}
