/*
 * Spring bean that implements RemoteThirdMapper. It copies the top-level properties through the
 * response builder and converts the nested resources list element by element with the two helpers
 * below. A null DTO gives null.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.dto.ResourceOssResultDto;
import com.obranex.launcher.response.ResourceOssResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class RemoteThirdMapperImpl implements RemoteThirdMapper {

    @Override
    public ResourceOssResponse map(ResourceOssResultDto dto) {
        if ( dto == null ) {
            return null;
        }

        ResourceOssResponse.ResourceOssResponseBuilder resourceOssResponse = ResourceOssResponse.builder();

        resourceOssResponse.name( dto.getName() );
        resourceOssResponse.version( dto.getVersion() );
        resourceOssResponse.ossUri( dto.getOssUri() );
        resourceOssResponse.cdnUri( dto.getCdnUri() );
        // The nested list goes through its own helper because the DTO and the response each
        // declare their own ShippingResource type.
        resourceOssResponse.resources( shippingResourceListToShippingResourceList( dto.getResources() ) );

        return resourceOssResponse.build();
    }

    /**
     * This copies the seven resource properties into a new response element. A null element gives
     * null rather than an empty object.
     */
    protected ResourceOssResponse.ShippingResource shippingResourceToShippingResource(ResourceOssResultDto.ShippingResource shippingResource) {
        if ( shippingResource == null ) {
            return null;
        }

        ResourceOssResponse.ShippingResource shippingResource1 = new ResourceOssResponse.ShippingResource();

        shippingResource1.setOssKey( shippingResource.getOssKey() );
        shippingResource1.setPath( shippingResource.getPath() );
        shippingResource1.setClassification( shippingResource.getClassification() );
        shippingResource1.setFileSize( shippingResource.getFileSize() );
        shippingResource1.setId( shippingResource.getId() );
        shippingResource1.setOwnerId( shippingResource.getOwnerId() );
        shippingResource1.setSha1( shippingResource.getSha1() );

        return shippingResource1;
    }

    /**
     * A null list maps to null, not to an empty list, so callers of the response must handle a
     * missing resources field.
     */
    protected List<ResourceOssResponse.ShippingResource> shippingResourceListToShippingResourceList(List<ResourceOssResultDto.ShippingResource> list) {
        if ( list == null ) {
            return null;
        }

        // The list is sized to the input. Order and count are kept, and null entries pass through
        // as null.
        List<ResourceOssResponse.ShippingResource> list1 = new ArrayList<ResourceOssResponse.ShippingResource>( list.size() );
        for ( ResourceOssResultDto.ShippingResource shippingResource : list ) {
            list1.add( shippingResourceToShippingResource( shippingResource ) );
        }

        return list1;
    }
}
